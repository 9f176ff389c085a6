/*
 * Builds six lookup tables once, when the class is initialized, that turn an enum constant's
 * ordinal into a small fixed case number starting at 1. Each section of the static block follows
 * the same order: touch the enum's values(), allocate an int array of fixed length, then store
 * each listed constant's number at its ordinal, each store inside its own try. A slot that is
 * never assigned keeps the int default 0, so any constant not listed reads as 0. The tables are
 * static state shared by everything that can reach them.
 */
package com.jalvolia.sdk;

public final class JalvoLiaSessionActivityImpl$52 {
   /**
    * Indexed by ButtonLocation ordinal; holds 1 for TOP_LEFT, 2 for TOP_RIGHT, 3 for CUSTOM, 4 for
    * DISABLED and 0 for any other constant.
    */
   public static final int[] $SwitchMap$com$jalvolia$sdk$JalvoLiaCancelButtonCustomization$ButtonLocation;
   public static final int[] $SwitchMap$com$jalvolia$sdk$ScanNextAction;
   public static final int[] $SwitchMap$com$jalvolia$sdk$IdImageFeedback;
   public static final int[] $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus;
   private static int[] $SwitchMap$com$jalvolia$sdk$JalvoLiaExitAnimationStyle;
   public static final int[] $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus;

   static {
      // Calling values() and discarding the result makes the enum class load and initialize before
      // its constants' ordinals are read below.
      JalvoLiaCancelButtonCustomization.ButtonLocation.values();
      // The length is a fixed literal, so every listed constant's ordinal must be below 4; an
      // ordinal at or above it would throw ArrayIndexOutOfBoundsException, which the catches here
      // do not handle.
      $SwitchMap$com$jalvolia$sdk$JalvoLiaCancelButtonCustomization$ButtonLocation = new int[4];
      try {
         // Example: if TOP_LEFT has ordinal 0, slot 0 becomes 1. Each store sits in its own try,
         // so a constant missing from the enum at run time raises NoSuchFieldError, which is
         // swallowed; that slot stays 0 and the remaining stores still run.
         $SwitchMap$com$jalvolia$sdk$JalvoLiaCancelButtonCustomization$ButtonLocation[JalvoLiaCancelButtonCustomization.ButtonLocation.TOP_LEFT.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaCancelButtonCustomization$ButtonLocation[JalvoLiaCancelButtonCustomization.ButtonLocation.TOP_RIGHT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaCancelButtonCustomization$ButtonLocation[JalvoLiaCancelButtonCustomization.ButtonLocation.CUSTOM.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaCancelButtonCustomization$ButtonLocation[JalvoLiaCancelButtonCustomization.ButtonLocation.DISABLED.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      ScanNextAction.values();
      // Three slots for three listed actions, numbered KEEP_SCANNING 1, END_SCAN 2 and
      // PRESENT_USER_HELP_BUTTON 3.
      $SwitchMap$com$jalvolia$sdk$ScanNextAction = new int[3];
      try {
         $SwitchMap$com$jalvolia$sdk$ScanNextAction[ScanNextAction.KEEP_SCANNING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$ScanNextAction[ScanNextAction.END_SCAN.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$ScanNextAction[ScanNextAction.PRESENT_USER_HELP_BUTTON.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      IdImageFeedback.values();
      // Feedback kinds map to 1 for hold steady, 2 for face not found and 3 for blurry.
      $SwitchMap$com$jalvolia$sdk$IdImageFeedback = new int[3];
      try {
         $SwitchMap$com$jalvolia$sdk$IdImageFeedback[IdImageFeedback.ID_IMAGE_HOLD_STEADY.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$IdImageFeedback[IdImageFeedback.ID_IMAGE_FACE_NOT_FOUND.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$IdImageFeedback[IdImageFeedback.ID_IMAGE_BLURRY.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      JalvoLiaSessionStatus.values();
      // Eighteen slots, but only nine statuses get the numbers 1 to 9; every other ordinal below
      // 18 stays 0, so all of those statuses read the same value.
      $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus = new int[18];
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.SESSION_COMPLETED_SUCCESSFULLY.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.TIMEOUT.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.CONTEXT_SWITCH.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.NON_PRODUCTION_MODE_KEY_INVALID.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.USER_CANCELLED.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.SESSION_UNSUCCESSFUL.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.CAMERA_PERMISSION_DENIED.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.LANDSCAPE_MODE_NOT_ALLOWED.ordinal()] = 8;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSessionStatus[JalvoLiaSessionStatus.REVERSE_PORTRAIT_NOT_ALLOWED.ordinal()] = 9;
      } catch (NoSuchFieldError e) {}
      JalvoLiaExitAnimationStyle.values();
      // Numbers follow the listed order: NONE 1, RIPPLE_IN 2, RIPPLE_OUT 3, CIRCLE_FADE 4.
      $SwitchMap$com$jalvolia$sdk$JalvoLiaExitAnimationStyle = new int[4];
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaExitAnimationStyle[JalvoLiaExitAnimationStyle.NONE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaExitAnimationStyle[JalvoLiaExitAnimationStyle.RIPPLE_IN.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaExitAnimationStyle[JalvoLiaExitAnimationStyle.RIPPLE_OUT.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaExitAnimationStyle[JalvoLiaExitAnimationStyle.CIRCLE_FADE.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      JalvoLiaSDKStatus.values();
      // Twelve slots with seven assigned, running from INVALID_DEVICE_KEY_IDENTIFIER as 1 to
      // DEVICE_IN_REVERSE_PORTRAIT_MODE as 7; the five remaining ordinals read 0.
      $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus = new int[12];
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus[JalvoLiaSDKStatus.INVALID_DEVICE_KEY_IDENTIFIER.ordinal()] = 1;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus[JalvoLiaSDKStatus.NETWORK_ISSUES.ordinal()] = 2;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus[JalvoLiaSDKStatus.GRACE_PERIOD_EXCEEDED.ordinal()] = 3;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus[JalvoLiaSDKStatus.DEVICE_LOCKED_OUT.ordinal()] = 4;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus[JalvoLiaSDKStatus.ENCRYPTION_KEY_INVALID.ordinal()] = 5;
      } catch (NoSuchFieldError e) {}
      try {
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus[JalvoLiaSDKStatus.DEVICE_IN_LANDSCAPE_MODE.ordinal()] = 6;
      } catch (NoSuchFieldError e) {}
      try {
         // This is the last store in the block. Once it runs, all six tables are filled, and this
         // class never assigns them again.
         $SwitchMap$com$jalvolia$sdk$JalvoLiaSDKStatus[JalvoLiaSDKStatus.DEVICE_IN_REVERSE_PORTRAIT_MODE.ordinal()] = 7;
      } catch (NoSuchFieldError e) {}
   }
}
