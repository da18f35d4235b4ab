/*
 * Read-only holder for one scene: its name, weekday and time strings, plus the lists of Condition
 * and Action objects filled by the JSON parser; nothing is parsed or validated here.
 */
package com.pb.camera.bean;

import java.util.List;

/**
 * 一个家庭模式（情景）：触发条件和执行动作（function=GetModelMessage 的 data 元素）
 */
public class CsAndAs {
    private String id;
    private String model_name;
    private String weekday;
    private String ctime;
    private String mtime;
    /**
     * Both lists stay null unless the parser sets them, because nothing initialises them.
     */
    private List<Condition> conditions;
    private List<Action> actions;

    public String getId() {
        return id;
    }

    public String getModel_name() {
        return model_name;
    }

    public String getWeekday() {
        return weekday;
    }

    public String getCtime() {
        return ctime;
    }

    public String getMtime() {
        return mtime;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public List<Action> getActions() {
        return actions;
    }
}
