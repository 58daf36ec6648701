/*
 * Holds app-wide constants: a hidden folder name, splash and OTP waiting times, and two file
 * extension strings.
 */
package co.lorrefen.study.trend1.framework;

public class Constant {

    public static final String HIDDEN_FOLDER_NAME = ".SampleUserV16";

    public static final int splashScreenWaitingTime = 3000;
    public static final int otpWaitingTime = 60;

    public static final String PDF_EXTENSION = ".mp3";
    public static final String VIDEO_EXTENSION = ".doc";

}
