/*
 * Bundles the inputs enableReaderMode reads: the key whose hash marks a new document, the
 * settings, the access preference, the chip auth mode that maps to an extended-length preference,
 * and the session.
 */
package app.nfc.reader;

import nl.galtatia.mrtd.model.ReadIDSession;

import org.jmrtd.AccessKeySpec;

public class ReadIdRequest
{
  public AccessKeySpec keySpec;
  public ReaderSettings settings;
  public MetadataReader.AccessPreference priority;
  public MetadataReader.ChipAuthMode preference;
  public ReadIDSession session;

  public ReadIdRequest(AccessKeySpec keySpec, ReaderSettings configuration,
      MetadataReader.AccessPreference priority, MetadataReader.ChipAuthMode preference,
      ReadIDSession session)
  {
    this.keySpec = keySpec;
    this.settings = configuration;
    this.priority = priority;
    this.preference = preference;
    this.session = session;
  }
}
