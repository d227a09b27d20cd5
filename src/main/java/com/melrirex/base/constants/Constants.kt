/*
 * Holds the MQTT broker address and the string keys that name each massage chair function, such as
 * hand type, speed, air cells, heating, and leg and back position. All values are compile-time
 * constants in an interface's companion object. They are read as Constants.NAME and inlined at
 * each use, so code that uses them must be rebuilt after a value changes. The keys are plain
 * camelCase strings.
 */
package com.melrirex.base.constants

interface Constants {
    companion object {
        /**
         * Broker URI with a tcp scheme and port 1883, the usual MQTT port for connections without
         * TLS.
         */
        const val MQTT_HOST = "tcp://203.0.113.1:1883"

        const val PROJECT_MODE = "projectMode"
        const val RUNNING_STATUS = "runningStatus"
        const val RUNNING_STATUS_QUERY = "runningStatusQuery"

        //整机按摩
        const val XYZ_HAND_TYPE = "xyzHandType"
        const val HAND_SCROLL = "handScroll"
        const val XYZ_SPEED_LEVEL = "xyzSpeedLevel"
        /**
         * The name starts with an underscore because a Kotlin identifier cannot start with a
         * digit, while the value itself does.
         */
        const val _4D = "4D"

        //自动程序
        const val LIFE_AUTO_PROGRAM = "lifeAutoProgram"

        //敲击按摩
        const val KNOCK_HAND_TYPE = "knockHandType"
        const val KNOCK_SPEED = "knockSpeed"
        const val KNOCK_SPEED_LEVEL_ICON = "knockSpeedLevelIcon"
        const val _3D_STRENGTH_LEVEL = "3DStrengthLevel"

        //空气波按摩
        const val AIR_CELL_WHOLE_BODY = "airCellWholebody"
        const val AIR_CELL_SHOULDER = "airCellShoulder"
        const val AIR_CELL_SEAT = "airCellSeat"
        const val AIR_CELL_LEG_FOOT = "airCellLegFoot"
        const val AIR_CELL_HAND = "airCellHand"
        //shoulderDetectCheck 肩部检测
        const val SHOULDER_DETECT_CHECK = "shoulderDetectCheck"
        //antiPinchCheck Y轴防夹检测
        const val ANTI_PINCH_CHECK = "antiPinchCheck"
        const val AUTO_PROGRAM = "autoProgram"
        const val ADVANCE_AUTO_PROGRAM = "advanceAutoProgram"
        const val AIR_INTENSITY = "airIntensity"
        /**
         * Holds the same string as AIR_INTENSITY, so both names stand for one key.
         */
        const val AIR_INTENSITY_ADJUST = "airIntensity"
        //零重力
        const val ZERO_GRAVITY = "zeroGravity"

        //小腿调节
        const val LEG_POS_ADJUST = "legPosAdjust"
        const val LEG_POS_ADJUST_X = "legPosAdjustX"

        const val BACK_LEG_POS_ADJUST = "backLegPosAdjust"

        //腰背调节
        const val BACK_POS_ADJUST = "backPosAdjust"

        const val KNEE_HEAT = "kneeHeat"
        const val HEAT_BACK = "heatBack"

        const val FOOT_WHEEL = "footWheel"

        const val MASSAGE_SPEED = "massageSpeed"
        const val MASSAGE_STRENGTH = "massageStrength"

        const val X_STATUS = "xStatus"
        const val Y_STATUS = "yStatus"

        const val Y_RANGE = "yRange"

        const val SIT_VIBRATE_BUTTON = "sitVibrate"

        const val TIME_ADJUST = "timeAdjust"
    }
}
