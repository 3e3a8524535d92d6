/*
 * Holds device settings as int fields plus a text label, with paired getters and setters that
 * store values unchanged. The two constructors give different starting states, so which one a
 * caller uses decides what an untouched field returns.
 */
package com.telvitor.ble_bracelet_sim.bean;

public class DeviceSettings {
    private int mode;
    private String label;
    private int status;
    private int goal;
    private int threshold;
    private int brightness;
    private int vibrate;
    private int unit;
    private int displayMode;
    private int ledMode;
    private int alarmCount;
    private int snoozeLimit;

    /**
     * Only goal (6) and threshold (30) are set here. Every other int stays at Java's default 0 and
     * label stays null, so getLabel on an instance built here returns null until setLabel is
     * called.
     */
    public DeviceSettings() {
        goal = 6;
        threshold = 30;
    }

    /**
     * Sets mode from the argument, the same goal 6 and threshold 30 as the no-argument
     * constructor, zero for every other int, and an empty label. The zeros match Java's defaults,
     * so the real difference is the label: new DeviceSettings(2).getLabel() is empty while new
     * DeviceSettings().getLabel() is null.
     */
    public DeviceSettings(int mode) {
        this.mode = mode;
        status = 0;
        goal = 6;
        threshold = 30;
        brightness = 0;
        vibrate = 0;
        unit = 0;
        displayMode = 0;
        ledMode = 0;
        alarmCount = 0;
        snoozeLimit = 0;
        label = "";
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getLedMode() {
        return ledMode;
    }

    public void setLedMode(int ledMode) {
        this.ledMode = ledMode;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public int getSnoozeLimit() {
        return snoozeLimit;
    }

    public void setSnoozeLimit(int snoozeLimit) {
        this.snoozeLimit = snoozeLimit;
    }

    public String getLabel() {
        return label;
    }
}
