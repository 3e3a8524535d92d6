/*
 * Builds the hex command strings sent to the bracelet and parses its hex replies into the step,
 * sleep and hourly-step databases. Outgoing values are packed as hex text with two characters per
 * byte, and multi-byte numbers pass through HexUtil.reverseHexString. syncDeviceData queues a
 * fixed sequence of commands through FragmentApply.enqueueMessage. Replies are read at fixed
 * character offsets after the first three bytes, and the sleep and sport parsers broadcast an
 * update action so screens reload. The bit helpers convert between hex, binary text and an int
 * array with the lowest bit first, which parseStatusFlag uses.
 */
package com.telvitor.ble_bracelet_sim.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telvitor.ble_bracelet_sim.database.ClockDao;
import com.telvitor.ble_bracelet_sim.database.SleepDatabase;
import com.telvitor.ble_bracelet_sim.database.StepDatabase;
import com.telvitor.ble_bracelet_sim.database.TimeStepDatabase;
import com.telvitor.ble_bracelet_sim.bean.ActivityData;
import com.telvitor.ble_bracelet_sim.bean.DeviceSettings;
import com.mividor.paybox.view.FragmentApply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 手錶對接協議
 *
 */
public class BraceletProtocol {
    /**
     * Two-character hex prefixes that identify reply types; parseSportData matches prefixSport and
     * prefixSleep against the start of a reply.
     */
    public static final String prefixSport = "50";
    public static final String prefixSleep = "51";
    public static final String prefix52 = "52";
    public static final String prefix53 = "53";
    public static final String prefix54 = "54";
    public static final String prefix55 = "55";
    public static final String prefix56 = "56";
    public static final String cmdA2 = "A2";
    public static final String cmdA1 = "A1";
    public static final String cmdA0 = "A0";
    /**
     * Fixed command headers as hex text; callers append data to headers such as cmdDateTime and
     * cmdQuerySleep before queuing them.
     */
    public static final String cmdSyncTime = "A00101";    //A0
    public static final String cmdDateTime = "A10101";
    public static final String cmdQuerySleep = "A20101";
    public static final String cmdA3 = "A30101";
    public static final String cmdA4Option1 = "A401010001";
    public static final String cmdA4Option0 = "A401010000";

    public static final String cmdA4Option101 = "A401010101";
    public static final String cmdA4Option100 = "A401010100";

    public static final String cmdA4Option201 = "A401010201";
    public static final String cmdA4Option200 = "A401010200";

    public static final String cmdA4Option301 = "A401010301";
    public static final String cmdA4Option300 = "A401010300";

    public static final String cmdA4Base = "A4010104";

    public static final String cmdA4Option501 = "A401010501";
    public static final String cmdA4Option500 = "A401010500";

    public static final String cmdA4Option601 = "A401010601";
    public static final String cmdA4Option600 = "A401010600";

    public static final String cmdA4Option901 = "A401010901";
    public static final String cmdA5Query = "A50101";
    public static final String cmdA6Option50 = "A6010150";
    public static final String cmdA6Option51 = "A6010151";
    public static final String cmdA6Option52 = "A6010152";
    public static final String cmdA6Option53 = "A6010153";
    public static final String cmdA6Option54 = "A6010154";
    public static final String cmdA6Option56 = "A6010156";
    public static final String cmdA8 = "A80101";
    public static final String cmdA7Header = "A70101";

    public static final String cmdA5ZeroFlags  = "A5010100000000";

    public static final String cmdA5Mode1 = "A5010101000000";

    public static final String cmdA5Mode2 = "A5010100010000";

    public static final String cmdA5Mode3 = "A5010100000001";
    /**
     * 將 0或1 組成的二進位字串轉為 hex
     */

    public static String binaryToHex(String bin) {
        // The length must be a multiple of 8 bits or the result is null; a character that is not a
        // digit throws NumberFormatException.
        if (bin == null || bin.equals("") || bin.length() % 8 != 0) {
            return null;
        }
        StringBuffer tmp = new StringBuffer();
        int int4 = 0;
        // Each group of four characters becomes one lowercase hex digit, e.g. 00000011 gives 0
        // then 3, so 03.
        for (int j = 0; j < bin.length(); j = j + 4) {
            int4 = 0;
            for (int j2 = 0; j2 < 4; j2++) {
                int4 += Integer.parseInt(bin.substring(j + j2, j + j2 + 1)) << (4 /* 4=binary.length */ - j2 - 1);
            }
            tmp.append(Integer.toHexString(int4));
        }
        return tmp.toString();
    }

    /**
     * 將HexString 轉為二进制String
     */
    public static String hexToBinary(String hexString) {
        String bString = "", tmp;
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        // Each hex digit is padded to four bits by prefixing zeros and keeping the last four, e.g.
        // A5 gives 10100101; null or odd-length input returns null.
        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString
                    .substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * Builds the same bit text as hexToBinary, then stores it reversed, so index 0 holds the
     * lowest bit of the last byte; e.g. 01 gives bits 00000001 and element 0 is 1.
     */
    public static int[] hexToBitArray(String hexString) {
        String bString = "", tmp;
        int[] bArray;

        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }

        for (int i = 0; i < hexString.length(); i++) {
            tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }

        bArray = new int[bString.length()];
        for (int i = bString.length() - 1; i >= 0; i--)
            bArray[bString.length() - 1 - i] = Integer.parseInt(bString
                    .substring(i, i + 1));

        return bArray;
    }

    /**
     * 將目前日期時間組成 hex 字串
     */
    public static String buildDatetimeHex() {
        // Uses the default time zone and locale to read the current time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()); // 2B 1B 1B 1B 1B 1B
        String datetime = dateFormat.format(new Date(System.currentTimeMillis()));
        String Year = datetime.substring(0, 4);
        String Month = datetime.substring(4, 6);
        String Day = datetime.substring(6, 8);
        String Hour = datetime.substring(8, 10);
        String Minute = datetime.substring(10, 12);
        String Second = datetime.substring(12, 14);
        // Produces seven bytes: the year as two bytes passed through reverseHexString, then month,
        // day, hour, minute and second as one byte each; e.g. a year of 0x7e8 is padded to 07e8
        // before reversal, and month 3 gives 03.
        String hexTime = HexUtil.reverseHexString(padHexToEven(Integer.toHexString(Integer.parseInt(Year)))) +
                padHexToEven(Integer.toHexString(Integer.parseInt(Month))) +
                padHexToEven(Integer.toHexString(Integer.parseInt(Day))) +
                padHexToEven(Integer.toHexString(Integer.parseInt(Hour))) +
                padHexToEven(Integer.toHexString(Integer.parseInt(Minute))) +
                padHexToEven(Integer.toHexString(Integer.parseInt(Second)));
        return hexTime;
    }

    /**
     * 組成鬧鐘資料
     */
    public static String buildSleepCommands(Context context) {
        // Reads every stored clock and closes the DAO before building, so the result reflects the
        // database at call time; an empty list gives an empty result.
        ClockDao clockDao = new ClockDao(context);
        List<DeviceSettings> clocks = clockDao.getAllClocks();
        clockDao.close();
        String clocksStr = "";
        for (int i = 0; i < clocks.size(); i++) {
            DeviceSettings item = clocks.get(i);

            // First byte of each clock is seven fixed bits followed by the status bit, so status 1
            // gives 03 and any other status gives 02.
            clocksStr += binaryToHex("0000001" + ((item.getStatus() == 1) ? 1 : 0));
            // Each of the seven getters must print as exactly one character so the text has eight
            // bits; any other length makes binaryToHex return null.
            clocksStr += binaryToHex(("0" + item.getAlarmCount() +
                            item.getLedMode() +
                            item.getDisplayMode() +
                            item.getUnit() +
                            item.getVibrate() +
                            item.getBrightness() +
                            item.getSnoozeLimit())
            );

            // Goal and threshold are appended as hex of whatever length their values need, padded
            // only to whole bytes, so the length of each clock record depends on its values.
            clocksStr += padHexToEven(Integer.toHexString(item.getGoal())) +
                    padHexToEven(Integer.toHexString(item.getThreshold()));

        }
        return clocksStr;
    }

    /**
     * Pads decimal text to an even length with one leading zero, e.g. 7 gives 07 and 123 gives
     * 0123; dates use it for month, day and hour.
     */
    public static String padIntToEven(int value) {
        String result = "" + value;
        return (result.length() % 2 == 0) ? "" + value : "0" + value;
    }

    /**
     * Same rule for hex text, so each value fills whole bytes, e.g. 7e8 becomes 07e8.
     */
    public static String padHexToEven(String hexString) {
        return (hexString.length() % 2 == 1) ? "0" + hexString : hexString;
    }

    // 補偶 加引數
    public static String padToEven(String str) {
        String result = "" + str;
        return (result.length() % 2 == 0) ? "" + str : "0" + str;
    }


    /**
     * 同步睡眠資料
     */
    public static void parseSleepData(Context context, String hexResponse) {

        // Needs at least 11 bytes; a shorter reply stores nothing but still triggers the broadcast
        // below.
        if (hexResponse.length() >= 22) {
            // 擷取時間資訊
            String end1 = hexResponse.substring(6, 8);
            String end2 = hexResponse.substring(8, 10);
            String start1 = hexResponse.substring(10, 12);
            String start2 = hexResponse.substring(12, 14);
            // The two year bytes pass through reverseHexString before parsing, the same way
            // buildDatetimeHex writes the year.
            String year = HexUtil.reverseHexString(hexResponse.substring(14, 18));
            String month = hexResponse.substring(18, 20);
            String day = hexResponse.substring(20, 22);

            // Bytes 3 and 4 are the end hour and minute, and bytes 5 and 6 the start; each pair
            // becomes minutes since midnight, e.g. 07 and 1E give 7*60+30 = 450.
            int endTime = Integer.parseInt(end1, 16) * 60 + Integer.parseInt(end2, 16);
            int startTime = Integer.parseInt(start1, 16) * 60 + Integer.parseInt(start2, 16);
            int y = Integer.parseInt(year, 16);
            int m = Integer.parseInt(month, 16);
            int d = Integer.parseInt(day, 16);
            String date = y + "-" + padIntToEven(m) + "-" + padIntToEven(d);

            SleepDatabase databaseSleep = new SleepDatabase(context);
            databaseSleep.saveSleep(date, startTime, endTime, 0);
            databaseSleep.close();

        }
        // 通知各 Fragment, Activity 重新取資料轉新 資訊顯示
        context.sendBroadcast(new Intent("com.telvitor.bracelet_sim.constant.ACTION_SLEEP_INIT"));

    }// parseSleepData

    public static void parseSportData(Context context, String hexResponse) {
        // A reply that starts with 50 and has at least 15 bytes holds a four-byte step count, a
        // four-byte calorie count and a date; each count passes through reverseHexString before
        // parsing.
        if (hexResponse.startsWith(prefixSport) == true && hexResponse.length() >= 30) {
            // 每日走路數
            String steps = hexResponse.substring(6, 14);           // 4 byte
            String calories = hexResponse.substring(14, 22);
            String year = hexResponse.substring(22, 26);
            String month = hexResponse.substring(26, 28);
            String day = hexResponse.substring(28, 30);

            steps = HexUtil.reverseHexString(steps);
            calories = HexUtil.reverseHexString(calories);
            int y = Integer.parseInt(HexUtil.reverseHexString(year), 16);
            int m = Integer.parseInt(month, 16);
            int d = Integer.parseInt(day, 16);
            int step = Integer.parseInt(steps, 16);
            int calorie = Integer.parseInt(calories, 16);
            // Month and day are zero-padded, e.g. month 3 and day 5 give -03-05 after the year.
            String date = y + "-" + padIntToEven(m) + "-" + padIntToEven(d);
            // 儲存於資料庫
            StepDatabase databaseStep = new StepDatabase(context);
            databaseStep.addSteps(date, calorie, step);
            databaseStep.close();

        } else if (hexResponse.startsWith(prefixSleep) && hexResponse.length() >= 16) {

            // A reply that starts with 51 and has at least 8 bytes carries an hourly step count,
            // stored under today's local date rather than a date from the reply.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            String st = hexResponse.substring(6, 14);
            String hour = hexResponse.substring(14, 16);
            String stepsAdd = HexUtil.reverseHexString(st);

            try {
                int stepAdd = Integer.parseInt(stepsAdd, 16);      // 累計值 高低字對調
                int hourAdd = Integer.parseInt(hour, 16);
                // 儲存於資料庫
                if (hourAdd == 0) {
                    // Returning here also skips the broadcast at the end, so hour 0 produces no
                    // refresh.
                    return;   // 0 時不記錄
                }
                TimeStepDatabase databaseTimeStep = new TimeStepDatabase(context);
                // The key is today's date plus the hour, e.g. hour byte 09 gives yyyy-MM-dd
                // 09:00:00.
                databaseTimeStep.saveTimeStep(today + " " + padIntToEven(hourAdd) + ":00:00", stepAdd);
                databaseTimeStep.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 通知各 Fragment, Activity 重新取資料轉新 資訊顯示
        context.sendBroadcast(new Intent("com.telvitor.bracelet_sim.constant.ACTION_SPORT_INIT"));

    }// end of parseSportData

    public static int classifyLevel(int heartRate, int stepCount) {
        // The division is integer division before the cast, so 5/2 gives 2 and returns 2 while 3/2
        // gives 1 and returns 1; stepCount 0 throws ArithmeticException.
        return (float)(heartRate / stepCount) >= 2 ? 2 : 1;
    }// classifyLevel

    public static void parseSportDay(Context context, String hexResponse) {
        // Needs at least 12 bytes; reads two-byte steps and calories after the three-byte header,
        // stores them under today's local date, and broadcasts only when it stored something.
        if (hexResponse.length() >= 24) {
            // 每日走路數
            String stepsTmp = hexResponse.substring(6, 10);
            String caloriesTmp = hexResponse.substring(10, 14);

            String steps = HexUtil.reverseHexString(stepsTmp);
            String calories = HexUtil.reverseHexString(caloriesTmp);
            int stepsVal = Integer.parseInt(steps, 16);
            int cals = Integer.parseInt(calories, 16);


            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));

            // 储存于资料库
            StepDatabase databaseStep = new StepDatabase(context);

            databaseStep.addSteps(today, stepsVal, cals);
            databaseStep.close();
            // 刷新Fragment显示
            context.sendBroadcast(new Intent("com.telvitor.bracelet_sim.constant.ACTION_SPORT_INIT"));
        }

    }// end of parseSportDay

    public static float calcDistance(int height, int totalSteps) {
        // Computes steps × 0.33 × height / 100 / 1000 in double, e.g. height 170 and 10000 steps
        // give 5.61.
        return (float)
                (((double)totalSteps) * 0.33
                        * (double) height
                        / (double) 100
                        / (double) 1000);

    }

    public static float calcCalories(int weight, int totalSteps) {
        // Same shape with factor 0.49 and weight, e.g. weight 60 and 10000 steps give 2.94.
        return (float)(((double) totalSteps) * 0.49 * (double) weight / (double) 100 / (double) 1000);
    }

    public static float calcTotalDistance(int height, int bodyFactor, int totalSteps) {
        // Scales the base distance by bodyFactor and 1.036, e.g. 5.61 with factor 1 gives about
        // 5.81, and factor 0 gives 0.
        float distance = calcDistance(height, totalSteps);
        return (float)(distance * bodyFactor * 1.036);
    }

    public static float calcTotalCalories(int weight, int bodyFactor, int totalSteps) {
        // Applies the same scaling as calcTotalDistance to the result of calcCalories.
        float calories = calcCalories(weight, totalSteps);
        return (float)(calories * bodyFactor * 1.036);
    }

    /**
     * 顯示模式設定
     */
    public static void setDisplayMode(int displayMode) {
        String syncCmd = null;
        // Only 1001, 1002 and 1003 select a command, mapping to cmdA5Mode1, cmdA5Mode2 and
        // cmdA5Mode3.
        switch (displayMode) {
            case 1001:
                syncCmd = cmdA5Mode1;
                break;
            case 1002:
                syncCmd = cmdA5Mode2;
                break;
            case 1003:
                syncCmd = cmdA5Mode3;
                break;
        }//switch

        // Without a BLE service nothing is queued, and the removal below does not run either.
        if (FragmentApply.bleService == null) {
            return;
        }

        // 刪除原有的 A5 指令
        for (int i = 0; i < FragmentApply.mSendMsgList.size(); i++) {
            // Every display-mode command starts with A50101, so this drops all pending ones and
            // only the new one stays queued.
            if (FragmentApply.mSendMsgList.get(i).startsWith(cmdA5Query)) {
                FragmentApply.mSendMsgList.remove(i);
                // Stepping back after a removal keeps the element that shifted into slot i from
                // being skipped.
                i--;
            }
        }

        FragmentApply.enqueueMessage(syncCmd);

    }// end of setDisplayMode

    /**
     * 同步裝置資料
     */
    public static void syncDeviceData(Context context, SettingsStore settingsStore) {
        // Queues cmdA6Option54, then the date-time command, then the A0 profile command when a
        // service exists, then the A2 clock list; the display-mode command is added 900 ms later,
        // after the clock list.
        FragmentApply.enqueueMessage(BraceletProtocol.cmdA6Option54);
        FragmentApply.enqueueMessage(BraceletProtocol.cmdDateTime + BraceletProtocol.buildDatetimeHex());

        if (FragmentApply.bleService != null) {
            int height = settingsStore.getHeight();
            int weight = settingsStore.getWeight();
            // Height and weight each fill one byte only for values up to 255.
            String heightHex = padHexToEven(Integer.toHexString(height));
            String weightHex = padHexToEven(Integer.toHexString(weight));

            // 目標步數
            String targetStepsHex = Integer.toHexString(settingsStore.getTargetSteps());
            // Left-pads the target to eight hex digits before reversal, e.g. 10000 becomes
            // 00002710; negative values already print as eight digits.
            for (int i = 8 - targetStepsHex.length(); i > 0; i--) {
                targetStepsHex = "0" + targetStepsHex;
            }
            targetStepsHex = HexUtil.reverseHexString(targetStepsHex);

            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
            StepDatabase database = new StepDatabase(context);
            // getStep must return an object for today, because its fields are read without a null
            // check.
            ActivityData activityData = database.getStep(today);

            database.close();

            int currentSteps = activityData.getLevel();
            // The value sent is the sum of getLevel and getType, padded to eight digits and
            // reversed like the target.
            int currentCalories = currentSteps + activityData.getType();
            String currentTotal = Integer.toHexString(currentCalories);

            for (int i = 8 - currentTotal.length(); i > 0; i--) {
                currentTotal = "0" + currentTotal;
            }
            currentTotal = HexUtil.reverseHexString(currentTotal);

            // For height and weight up to 255 the layout is header, height byte, weight byte, four
            // target bytes and four total bytes.
            String syncHex = BraceletProtocol.cmdSyncTime + padToEven(heightHex) + padToEven(weightHex) + targetStepsHex + currentTotal;
            FragmentApply.enqueueMessage(syncHex);
        }
        // new Handler() binds to the calling thread's looper, which must exist; setDisplayMode
        // reads FragmentApply.CURRENT_STATE when the task runs, not at this call.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                setDisplayMode(FragmentApply.CURRENT_STATE);
            }
        }, 900);
        FragmentApply.enqueueMessage(BraceletProtocol.cmdQuerySleep + BraceletProtocol.buildSleepCommands(context));
    }// syncDeviceData


    /**
     * 解析狀態旗標
     */
    public static void parseStatusFlag(String hexResponse) {
        // Reads the fourth byte, so the reply needs at least 8 hex characters; element 0 of the
        // bit array is that byte's lowest bit, e.g. 05 gives bits 00000101 and sets hasBattLow to
        // true.
        String status = hexResponse.substring(6, 8);
        int[] statusArr = BraceletProtocol.hexToBitArray(status);
        if (statusArr[0] == 1) {
            FragmentApply.hasBattLow = true;
        } else {
            FragmentApply.hasBattLow = false;
        }
    }// parseStatusFlag

}
