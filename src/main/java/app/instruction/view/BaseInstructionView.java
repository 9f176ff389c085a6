/*
 * Base for instruction views that start hidden: init runs the parent setup first, then makes the
 * view invisible until something shows it.
 */
package app.instruction.view;

import android.content.Context;

import com.pelmelin.core.animations.InstructionView;

public abstract class BaseInstructionView extends InstructionView {

    public BaseInstructionView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        setVisibility(INVISIBLE);
    }
}
