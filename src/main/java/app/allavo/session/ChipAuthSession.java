package app.allavo.session;

import i.a.connector.bytes.BytesEncoder;
import i.a.connector.bytes.BytesProvider;
import i.a.connector.session.CaParameters;
import i.a.connector.session.ServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.galtatia.mrtd.model.NFCFile;
import nl.galtatia.mrtd.model.NFCSession;

/**
 * The chip part of a remote session: gives the reader the server's active authentication
 * challenge and any EAC-CA parameters, keeps the chip's answer, and lists the files read for the
 * commit (dataGroups: the file ids the server asked for, null for all).
 */
public class ChipAuthSession extends NFCSession implements BytesProvider, BytesEncoder {

    public final AaChallenge aaChallenge;
    public final ServiceConfig server;
    public final Set<Integer> dataGroups;
    public final CaParameters caParameters;
    public byte[] caResponse;

    public ChipAuthSession(AaChallenge aaChallenge, ServiceConfig server, Set<Integer> dataGroups, CaParameters caParameters) {
        this.aaChallenge = aaChallenge;
        this.server = server;
        this.dataGroups = dataGroups;
        this.caParameters = caParameters;
    }

    @Override
    public byte[] getBytes() {
        return aaChallenge.challenge;
    }

    /**
     * The parameters this session was given; null means EAC-CA is not done.
     */
    @Override
    public CaParameters encode(byte[] challenge) {
        return caParameters;
    }

    @Override
    public void write(byte[] stream) {
        caResponse = stream;
    }

    /**
     * The data groups read (file id 0x0100 + number) and the SOD (0x011D).
     */
    public List<NFCFile> getData() {
        List<NFCFile> files = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> dg : getDataGroups().entrySet()) {
            files.add(new NFCFile((short) (0x0100 + dg.getKey()), dg.getValue()));
        }
        if (getSODFileBytes() != null) {
            files.add(new NFCFile((short) 0x011D, getSODFileBytes()));
        }
        return files;
    }
}
