package com.pb.camera.utils;

import android.os.Bundle;

import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;
import java.util.Calendar;

public class TimeUtils {

    /**
     * @param calendar 传进来的日历，算法根据日历的时分秒获取
     * @return 返回根据日历时分秒计算出的零点秒级时间戳（时区偏移8小时）
     */
    public static long getZeroClockStamp(Calendar calendar) {
        // The result is the calendar's time minus (hour - 8) h, minutes and seconds, i.e. 08:00:00
        // of the same local day, in seconds. Example: 10:30:15 gives hour 2, which lands on
        // 08:00:00. Before 08:00 the hour is negative, and the result still lands on 08:00 of that
        // day, later than the input.
        int hour = calendar.get(Calendar.HOUR_OF_DAY) - 8;
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // Milliseconds are truncated, not rounded.
        long time = calendar.getTimeInMillis() / 1000;
        return time - sec - min * 60 - hour * 3600;
    }

    /**
     * Midnight of the day in the calendar's own time zone, in epoch seconds. Example: 10:30:15
     * returns 10.5 h + 15 s earlier.
     */
    public static long getUTCZeroClockStamp(Calendar calendar) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        long time = calendar.getTimeInMillis() / 1000;
        return time - sec - min * 60 - hour * 3600;
    }


    /**
     * @param hours   传进来的小时值
     * @param minutes 传进来的分钟值
     * @param seconds 传进来的秒值
     * @return 返回根据传进来的小时分钟秒转换成的毫秒值，没有根据日期设置，纯粹用来计算时间长度
     */
    public static long getTimeMills(int hours, int minutes, int seconds) {
        // Computed as int before widening to long, so the total must stay under about 596 hours.
        // Example: (1, 2, 3) gives 3723000.
        long timeMills = (hours * 3600 + minutes * 60 + seconds) * 1000;
        return timeMills;
    }

    /**
     * @param selectedDayTime 今天的手机日历
     * @param event           远端视频事件的时分秒信息
     * @return 用来计算手机端和远程端的时差（秒）
     */
    public static int calculateTimeDiff(Calendar selectedDayTime, AVIOCTRLDEFs.SAvEvent event) {
        int timeDiff = 0;
        // The event hour is shifted by +8. An event on the previous day after 15:00 falls on the
        // selected day after the shift. Example: event 17:00 becomes 01:00, i.e. 17 + 8 - 24. The
        // previous day is taken from the calendar, so it carries across month boundaries.
        Calendar previousDay = (Calendar) selectedDayTime.clone();
        previousDay.add(Calendar.DAY_OF_MONTH, -1);
        if (event.utctime.day == previousDay.get(Calendar.DAY_OF_MONTH) && event.utctime.hour > 15) {
            timeDiff = (selectedDayTime.get(Calendar.HOUR_OF_DAY)
                    - (event.utctime.hour + 8 - 24)) * 3600;
        } else {
            timeDiff = (selectedDayTime.get(Calendar.HOUR_OF_DAY)
                    - (event.utctime.hour + 8)) * 3600;
        }
        timeDiff += (selectedDayTime.get(Calendar.MINUTE)
                - event.utctime.minute) * 60;
        timeDiff += (selectedDayTime.get(Calendar.SECOND)
                - event.utctime.second);
        // Absolute value, so the sign of the difference is lost.
        return Math.abs(timeDiff);
    }


    /**
     * 年月日日历默认初始化
     *
     * @return 分别存放年、月、日列表的Bundle
     */
    public static Bundle getCalenderDefault() {
        // The loop runs 31 times. It collects 5 years from the current one, months from the
        // current one up to 12, and day numbers counting up from today. Each day cap is chosen
        // from the current month and year. Keys "years", "months"
        // and "days" are what callers read.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int curYear = year;
        int curMonth = month;
        ArrayList<String> years = new ArrayList<>();
        ArrayList<String> months = new ArrayList<>();
        ArrayList<String> days = new ArrayList<>();
        String str_year;
        String str_month;
        String str_day;
        for (int i = 0; i < 31; i++) {
            if (i < 5) {
                str_year = "" + year;
                year++;
                years.add(str_year);
            }
            if (month <= 12) {
                str_month = "" + month;
                month++;
                months.add(str_month);
            }
            if ((curMonth == 1 || curMonth == 3 || curMonth == 5 || curMonth == 7
                    || curMonth == 8 || curMonth == 10 || curMonth == 12) && day <= 31) {
                str_day = "" + day;
                day++;
                days.add(str_day);
            } else if (curMonth == 2) {
                if (curYear % 4 == 0 && day <= 29) {
                    str_day = "" + day;
                    day++;
                    days.add(str_day);
                } else if (day <= 28) {
                    str_day = "" + day;
                    day++;
                    days.add(str_day);
                }
            } else {
                if (day <= 30) {
                    str_day = "" + day;
                    day++;
                    days.add(str_day);
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("years", years);
        bundle.putStringArrayList("months", months);
        bundle.putStringArrayList("days", days);
        return bundle;
    }
}
