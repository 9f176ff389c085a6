package app.nfc.reader;

/**
 * What the caller of NfcReader.enableReaderMode hands in to hear about the read; the reader
 * reports through it as an EventProgressIndicator.
 */
public interface ReadEventHandler {
}
