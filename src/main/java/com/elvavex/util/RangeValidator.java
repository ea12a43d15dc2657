/*
 * Holds fixed plausibility ranges for entered glucose and blood pressure values, each with a
 * message string naming its range.
 */
package com.elvavex.util;

public class RangeValidator {
    public static String msgSugarRange="请确认输入的血糖在合理范围(0~30)";
    public static String msgSystolicRange="请确认输入的高压在合理范围(50~250)";
    public static String msgDiastolicRange="请确认输入的低压在合理范围(20~150)";

    public static boolean isValidSugar(float v){
        // Zero is rejected and 30 accepted, so the range is (0, 30]; both pressure checks include
        // both ends.
        if(v>0&&v<=30){
            return true;
        }else{
            return false;
        }
    }
    public static boolean isValidSystolic(float v){
        if(v>=50&&v<=250){
            return true;
        }else{
            return false;
        }
    }
    public static boolean isValidDiastolic(float v){
        if(v>=20&&v<=150){
            return true;
        }else{
            return false;
        }
    }
}
