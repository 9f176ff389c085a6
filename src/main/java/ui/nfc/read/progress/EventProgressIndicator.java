/*
 * Callback contract for a chip-read screen. On top of the ReadEventHandler methods it adds a
 * direct progress display, event tracking and one call for each read stage: access control, each
 * data group's progress and end, the LDS, verification and the finished document. Every stage call
 * carries the ReadIDSession, and all except the progress call carry a ReadState.
 */
package ui.nfc.read.progress;

import java.security.spec.KeySpec;
import java.util.Map;

import com.pelmelin.core.events.ReadIDEvent;

import app.nfc.reader.ReadEventHandler;
import app.verification.ReadState;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.ReadIDSession;

/**
 * The progress of a chip read as the NFC read screen shows it.
 */
public interface EventProgressIndicator extends ReadEventHandler {

    void showProgress(boolean visible, int progress, int maxProgress, int messageId);

    void trackEvent(ReadIDEvent event);

    void onAccessControlFinished(ReadIDSession session, KeySpec keySpec, AccessControlStatus status, ReadState state);

    void onDataGroupProgress(ReadIDSession session, int dgNumber, int read, int length, int offset, int totalLength);

    void onDataGroupFinished(ReadIDSession session, int dgNumber, byte[] bytes, ReadState state);

    void onLdsFinished(ReadIDSession session, byte[] sodBytes, Map<Integer, byte[]> dataGroups, ReadState state);

    void onVerificationFinished(ReadIDSession session, ReadState state);

    void onDocumentFinished(ReadIDSession session, byte[] sodBytes, Map<Integer, byte[]> dataGroups, ReadState state);
}
