/*
 * Supplies the NFC touch-to-read instruction topic as a lazily created shared instance. It builds
 * a TouchInstructionView for the animation, names CarouselPageFragment as the page to go to next,
 * and derives one preference key per document type, while image and text ids are 0 and there is no
 * page to go back to.
 */
package app.instruction.topic;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.instruction.view.TouchInstructionView;

import app.nfc.result.CarouselPageFragment;

import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.interfaces.AnimationTopic;

import java.io.Serializable;

public class InstructionTopic implements AnimationTopic, Serializable {
    public static AnimationTopic instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AnimationTopic getInstance() {
        if (instance == null) {
            instance = new InstructionTopic();
        }
        return instance;
    }

    @Override
    public int getImageId(InternalDocumentType type) {
        return 0;
    }

    @Override
    public int getTextId(InternalDocumentType type) {
        return 0;
    }

    @Override
    public Class<? extends Fragment> goBackToPage() {
        return null;
    }


    @Override
    public InstructionView getInstructionView(Context context) {
        return new TouchInstructionView(context);
    }

    @Override
    public Class<? extends Fragment> goToPage() {
        return CarouselPageFragment.class;
    }

    @Override
    public String getPreferencesKey(InternalDocumentType type) {
        // The key appends the type's string form, so each document type gets its own entry as long
        // as those strings differ.
        return "preferences_nfc_key_" + type;
    }

}
