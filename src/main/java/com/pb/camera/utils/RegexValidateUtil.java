/*
 * Input format checks built on one helper, matches, which treats null as not matching and requires
 * the whole string to fit the pattern.
 */
package com.pb.camera.utils;

import com.pb.camera.application.App;

import java.util.regex.Pattern;

/**
 * 输入格式检查
 */
public class RegexValidateUtil {

    public static boolean checkEmail(String email) {
        return matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$", email);
    }

    /**
     * 11 位手机号
     */
    public static boolean checkMobileNumber(String mobile) {
        // The first digit must be 1, the second 3 to 9, then nine more digits: 13812345678 passes
        // and 12812345678 fails.
        return matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 账户名和密码：6 到 16 位字母、数字或下划线
     */
    public static boolean checkName(String name) {
        // \w also accepts underscore, and without UNICODE_CHARACTER_CLASS it covers only ASCII
        // letters and digits.
        return matches("^\\w{6,16}$", name);
    }

    /**
     * 验证码格式不对（不是 4 到 6 位数字）时返回 true，调用处据此提示格式错误
     */
    public static boolean checkVerrificationCode(String code) {
        // The result is inverted: "1234" gives false, while "12a4" or null gives true.
        return !matches("^\\d{4,6}$", code);
    }

    /**
     * 扫描到的设备码：设备编号加 4 位十六进制的设备类型
     */
    public static boolean checkValidIdCode(String code) {
        // The greedy first part backtracks so that the last four characters must be hex: ABC12FF0A
        // passes. At least five characters are needed, because the first part needs one.
        return matches("^[A-Za-z0-9]+[0-9A-Fa-f]{4}$", code);
    }

    /**
     * 去掉特殊字符，同 App.stringFilter
     */
    public static String stringFilter(String str) {
        // Needs the App singleton to exist when it is called.
        return App.getInstance().stringFilter(str);
    }

    private static boolean matches(String regex, String text) {
        return text != null && Pattern.matches(regex, text);
    }
}
