/*
 * Has the processing fragment show the success message override from JalvoLiaCustomization. Its
 * callback then hands the next step fixed at construction to handleNextStep. Without a processing
 * fragment, neither the message nor the step happens.
 */
package com.jalvolia.sdk;

public final class NextStepRunnable implements Runnable {
    public final JalvoLiaSessionActivityImpl activity;
    public final JalvoLiaIDScanNextStep nextStep;

    public NextStepRunnable(JalvoLiaSessionActivityImpl activity, JalvoLiaIDScanNextStep nextStep) {
        this.activity = activity;
        this.nextStep = nextStep;

    }

    @Override
    public final void run() {
        if (JalvoLiaSessionActivityImpl.getProcessingFragment(activity) != null) {

            JalvoLiaSessionActivityImpl.getProcessingFragment(activity).showMessage(
                    true,
                    JalvoLiaCustomization.overrideResultScreenSuccessMessage,
                    new Runnable() {
                        @Override
                        public final void run() {
                            // The step is taken only from inside the message callback, never
                            // directly from run.
                            JalvoLiaSessionActivityImpl.handleNextStep(activity, nextStep);
                        }
                    }
            );
        }
    }
}
