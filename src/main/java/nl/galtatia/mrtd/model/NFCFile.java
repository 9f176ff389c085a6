package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * One file read from the chip: its file id (e.g. 0x0101 for DG1, 0x011D for the SOD) and raw
 * bytes.
 */
public class NFCFile implements Serializable {

    private final short fid;
    private final byte[] content;

    public NFCFile(short fid, byte[] content) {
        this.fid = fid;
        this.content = content;
    }

    public short getFid() {
        return fid;
    }

    public byte[] getContent() {
        return content;
    }
}
