package com.pelmelin.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.configuration.InternalDocumentType;
import com.pelmelin.core.interfaces.AnimationTopic;

import eu.quamera.passportreader.R;

/**
 * Instruction screen of an {@link AnimationTopic}: the topic's animation, or its static image and
 * text for document types that have one. After the configured number of replays it moves on by
 * itself; the primary button moves on at once. Next and back come from the topic.
 */
@Keep
public abstract class BaseAnimationFragment extends BaseFragment implements InstructionView.OnCompletionListener {
    public InstructionView instructionView;
    private int plays = 0;

    public abstract AnimationTopic getAnimationTopic();

    @Override
    public Bundle getNextFragmentArguments() {
        return null;
    }

    @Override
    public Class<? extends Fragment> getNextFragmentClass() {
        return getAnimationTopic().goToPage();
    }

    @Override
    public Class<? extends Fragment> getBackFragmentClass() {
        return getAnimationTopic().goBackToPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.readid_fragment_animation, container, false);
        initViews(view, R.string.readid_next);
        return view;
    }

    @Override
    public void initViews(View view, int btnTextId) {
        super.initViews(view, btnTextId);

        Context context = getContext();
        if (context == null) {
            return;
        }

        AnimationTopic animationTopic = getAnimationTopic();
        InternalDocumentType documentType = internalDocumentType != null ? internalDocumentType : InternalDocumentType.PASSPORT;
        int imageId = animationTopic.getImageId(documentType);
        int textId = animationTopic.getTextId(documentType);

        if (textId != 0) {
            TextView tvText = view.findViewById(R.id.tvText);
            tvText.setText(textId);
            tvText.setVisibility(View.VISIBLE);
        }

        // A static image replaces the animation.
        if (imageId != 0) {
            ImageView ivImage = view.findViewById(R.id.ivImage);
            ivImage.setImageResource(imageId);
            ivImage.setVisibility(View.VISIBLE);
        } else {
            instructionView = animationTopic.getInstructionView(context);
            ((ViewGroup) view.findViewById(R.id.flInstruction)).addView(instructionView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (instructionView != null) {
            instructionView.setOnCompletionListener(this);
            instructionView.start();
        }
    }

    @Override
    public void onPause() {
        // The listener goes first: stopping delivers a completion, which must not count as a play.
        if (instructionView != null) {
            instructionView.setOnCompletionListener(null);
            instructionView.stop();
        }

        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        instructionView = null;
    }

    /**
     * Plays the animation again until it has been replayed the configured number of times, then
     * goes to the next screen.
     */
    @Override
    public void onCompletion(InstructionView instructionView) {
        plays++;

        if (configuration != null && plays <= configuration.getInstructionsReplays()) {
            instructionView.start();
            return;
        }

        trackFragmentAutoSucceededEvent();
        nextTo(getNextFragmentClass(), getNextFragmentArguments(), false);
    }
}
