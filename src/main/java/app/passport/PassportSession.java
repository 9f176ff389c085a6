/*
 * Runs a card session for an eDL applet on top of a CardService. It opens the channel, sets up
 * secure messaging by BAP (a mutual authentication keyed from an MRZ string), chip authentication
 * or PACE, and reads files. Each of these protocols stores its resulting SecureMessagingWrapper in
 * the shared state field and also installs it in secureChannel, so later commands and file reads
 * use those session keys. Files are read through plainChannel until sendSelectApplet has run, and
 * through secureChannel after that. BAP runs as doBAC calling getChallenge and then
 * mutualAuthenticate, all under this object's lock.
 */
package app.passport;

import net.sf.scuba.smartcards.ISO7816;
import org.jmrtd.PassportService;
import app.util.AppUtils;

import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.jmrtd.APDULevelAACapable;
import org.jmrtd.APDULevelEACCACapable;
import org.jmrtd.APDULevelPACECapable;
import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.CardServiceProtocolException;
import org.jmrtd.DefaultFileSystem;
import org.jmrtd.Util;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.protocol.AAAPDUSender;
import org.jmrtd.protocol.AAResult;
import org.jmrtd.protocol.BACAPDUSender;
import org.jmrtd.protocol.BACProtocol;
import org.jmrtd.protocol.DESedeSecureMessagingWrapper;
import org.jmrtd.protocol.EACCAAPDUSender;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEAPDUSender;
import org.jmrtd.protocol.PACEProtocol;
import org.jmrtd.protocol.ReadBinaryAPDUSender;
import org.jmrtd.protocol.SecureMessagingWrapper;

import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * Card service for the eDL applet. Sets up BAP, CA and PACE secure messaging and reads files
 * over a plain or a secured channel.
 */
public class PassportSession extends AbstractMRTDCardService {

    public static final Logger log = Logger.getLogger("nl.galtatia.euedl.service");
    /**
     * The BouncyCastle provider is needed for the ISO9797Alg3Mac engine created in the
     * constructor.
     */
    public static final Provider provider = Util.getBouncyCastleProvider();

    public final static byte[] appletAid =     // eDL applet AID
            {(byte) 0xA0, 0, 0, 4, 86, 69, 68, 76, 45, 48, 49};

    /**
     * Maps each file tag to a short file identifier of the same numeric value: 1 to 14, 29 and 30.
     * secureChannel uses it in place of the LDS FID_TO_SFI table that plainChannel uses.
     */
    public static final Map<Short,Byte> tagMap;
    static {
        Map<Short,Byte> map = new HashMap<Short,Byte>(20);

        map.put((short)1,(byte)1);
        map.put((short)2,(byte)2);
        map.put((short)3,(byte)3);
        map.put((short)4,(byte)4);
        map.put((short)5,(byte)5);
        map.put((short)6,(byte)6);
        map.put((short)7,(byte)7);
        map.put((short)8,(byte)8);
        map.put((short)9,(byte)9);
        map.put((short)10,(byte)10);
        map.put((short)11,(byte)11);
        map.put((short)12,(byte)12);
        map.put((short)13,(byte)13);
        map.put((short)14,(byte)14);
        map.put((short)30,(byte)30);
        map.put((short)29,(byte)29);

        tagMap = Collections.unmodifiableMap(map);
    }

    public CardService card;
    public ReadBinaryAPDUSender applet;
    /**
     * Current secure messaging wrapper, or null while no protocol has run or after sendSelectMF.
     * doBAC, doEACCA and doPACE replace it, and getWrapper can move it forward to secureChannel's
     * copy.
     */
    public SecureMessagingWrapper state;
    public DefaultFileSystem plainChannel;
    public DefaultFileSystem secureChannel;
    public APDULevelEACCACapable bacProtocol;
    public APDULevelPACECapable paceProtocol;
    public APDULevelAACapable aaProtocol;
    public EACCAAPDUSender caProtocol;
    public int maxLength;
    public boolean useExtended;
    public boolean appletSelected;
    public Cipher cipher;
    public Mac macEngine;
    public Random random;

    /**
     * CBC with an all-zero 8-byte IV is used for both encrypting and decrypting the mutual
     * authentication cryptograms.
     */
    public static final IvParameterSpec zeroIv = new IvParameterSpec(new byte[8]);

    public PassportSession(CardService channel,
                           int maxByteLengthReadBinary,
                           int maxByteLengthTransceive,
                           boolean useSm,
                           boolean useExtendedLength)
            throws CardServiceException {
        card = channel;
        new BACAPDUSender(channel);
        paceProtocol = new PACEAPDUSender(channel);
        aaProtocol = new AAAPDUSender(channel);
        bacProtocol = new EACCAAPDUSender(channel);
        caProtocol = new EACCAAPDUSender(channel);
        applet = new ReadBinaryAPDUSender(card);
        maxLength = maxByteLengthReadBinary;
        // The plain file system never uses secure messaging, so it only serves reads made before
        // the applet is selected.
        plainChannel = new DefaultFileSystem(applet, false, LDSFileUtil.FID_TO_SFI);
        // Whether reads on this file system are protected depends on useSm. Its wrapper is
        // replaced each time a protocol finishes.
        secureChannel = new DefaultFileSystem(applet, useSm, tagMap);
        useExtended = useExtendedLength;
        appletSelected = false;

        // Creating these engines can fail only with a GeneralSecurityException, which is rethrown
        // as a CardServiceException so callers handle a single exception type.
        try {
            // NoPadding means every input must be a multiple of 8 bytes. mutualAuthenticate always
            // passes 32 bytes.
            cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            macEngine = Mac.getInstance("ISO9797Alg3Mac", provider);
            random = new SecureRandom();
        } catch (GeneralSecurityException gse) {
            throw new CardServiceException("Unexpected security exception", gse);
        }
    }


    @Override
    public void addAPDUListener(APDUListener listener) {
        card.addAPDUListener(listener);
    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return card.isConnectionLost(e);
    }

    @Override
    public boolean isOpen() {
        return card.isOpen();
    }

    @Override
    public void open() throws CardServiceException {
        // Both checks read card.isOpen(), so open() does nothing on a channel that is already
        // open.
        if (isOpen()) {
            return;
        }
        if (!card.isOpen()) {
            card.open();
        }
    }

    @Override
    public synchronized ResponseAPDU transmit(CommandAPDU cmd) throws CardServiceException {
        return card.transmit(cmd);
    }

    @Override
    public AAResult doAA(PublicKey publicKey, String caReference, String mrz, byte[] nonce) throws CardServiceException {
        // The wrapper is fetched first so that the challenge goes out under the session keys with
        // the latest send sequence counter.
        SecureMessagingWrapper secureState = getWrapper();
        try {
            // The challenge must be exactly 8 bytes. This check sits inside the try, so a bad
            // nonce comes back as a CardServiceProtocolException with code 1, like any other
            // failure here.
            if (nonce == null || nonce.length != 8) {
                throw new IllegalArgumentException("AA failed: bad challenge");
            }
            // 256 is the response length asked of the card for INTERNAL AUTHENTICATE.
            byte[] response = ((AAAPDUSender) aaProtocol).sendInternalAuthenticate(secureState, 256, nonce);
            return new AAResult(publicKey, caReference, mrz, nonce, response);
        } catch (Exception e) {
            throw new CardServiceProtocolException("Exception", 1, e);
        }
    }

    @Override
    public BACResult doBAC(AccessKeySpec bacKey) throws CardServiceException {
        DESedeSecureMessagingWrapper bacState;
        synchronized (this) {
            String mrz;
            byte[] keySeed;

            // Only a BapKey carries the MRZ string that the key seed is built from. Any other
            // AccessKeySpec is rejected before anything is sent to the card.
            if (!(bacKey instanceof BapKey)) {
                throw new IllegalArgumentException("Key needs to be of type BAPKey");
            } else {
                // The first and last characters are dropped, as in BapKey.getKey(). For example
                // "<ABC>" gives "ABC". A BapKey whose mrz is null fails here with a
                // NullPointerException.
                mrz = ((BapKey) bacKey).mrz.substring(1, ((BapKey) bacKey).mrz.length() - 1);
            }

            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                // getBytes() with no charset uses the platform default, while BapKey.getKey() uses
                // UTF-8. Only the first 16 of the 20 SHA-1 bytes become the key seed.
                byte[] hash = messageDigest.digest(mrz.getBytes());
                keySeed = new byte[16];
                System.arraycopy(hash, 0, keySeed, 0, 16);
            } catch (NoSuchAlgorithmException e) {
                throw new CardServiceException("Unexpected exception", e);
            }

            try {
                // Counter 1 derives the encryption key and counter 2 the MAC key from the same
                // seed. The session keys below are derived the same way.
                SecretKey kEnc = Util.deriveKey(keySeed, 1);
                SecretKey kMac = Util.deriveKey(keySeed, 2);

                // The card's 8-byte challenge is taken before the terminal's random values are
                // generated. It goes into the cryptogram and later into the send sequence counter.
                byte[] rndIc = getChallenge();

                byte[] rndIfd = new byte[8];
                random.nextBytes(rndIfd);
                byte[] kIfd = new byte[16];
                random.nextBytes(kIfd);

                // Returns the card's decrypted 32 bytes. Bytes 8 to 15 have already been checked
                // against rndIfd, and bytes 16 to 31 are the card's key share.
                byte[] response = mutualAuthenticate(rndIfd, rndIc, kIfd, kEnc, kMac);

                byte[] kICc = new byte[16];
                System.arraycopy(response, 16, kICc, 0, 16);
                byte[] kSeed = new byte[16];
                // The session seed is the XOR of both key shares, so neither side alone fixes it.
                // For example, 0x5A XOR 0x0F gives 0x55.
                for (int i = 0; i < 16; i++) {
                    kSeed[i] = (byte) ((kICc[i] & 0xFF) ^ (kIfd[i] & 0xFF));
                }

                SecretKey ksEnc = Util.deriveKey(kSeed, 1);
                SecretKey ksMac = Util.deriveKey(kSeed, 2);
                // The starting send sequence counter is computed from the two challenges, so both
                // sides begin counting at the same value.
                long ssc = BACProtocol.computeSendSequenceCounter(rndIc, rndIfd);

                // The wrapper is stored in state inside the lock. It is handed to secureChannel
                // after the lock is released.
                state = bacState = new DESedeSecureMessagingWrapper(ksEnc, ksMac, maxLength, useExtended, ssc);
            } catch (GeneralSecurityException gse) {
                throw new CardServiceException("Unexpected security exception", gse);
            }
        }
        secureChannel.setWrapper(bacState);
        return new BACResult(bacState);
    }

    @Override
    public synchronized EACCAResult doEACCA(BigInteger caReference, String cardPublicKeyOid, String mrz, PublicKey chipPublicKey) throws CardServiceException {
        // Chip authentication runs through the EACCA sender held in bacProtocol, starting from the
        // current wrapper. The wrapper it returns replaces state for all later traffic.
        EACCAProtocol caExecutor = new EACCAProtocol(bacProtocol, getWrapper(), maxLength, useExtended);
        EACCAResult result = caExecutor.doCA(caReference, cardPublicKeyOid, mrz, chipPublicKey);
        state = result.getWrapper();
        secureChannel.setWrapper(state);
        return result;
    }

    @Override
    public synchronized PACEResult doPACE(AccessKeySpec keySpec, String paceOid, AlgorithmParameterSpec paceSpec, BigInteger keyReference) throws CardServiceException {
        // PACE starts from state as it stands and does not call getWrapper(). state may be null if
        // no secure messaging has been set up yet.
        PACEProtocol paceExecutor = new PACEProtocol(paceProtocol, state, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, maxLength, useExtended);
        PACEResult result = paceExecutor.doPACE(keySpec, paceOid, paceSpec, keyReference);
        state = result.getWrapper();
        secureChannel.setWrapper(state);
        return result;
    }

    @Override
    public synchronized CardFileInputStream getInputStream(short tag, int maxSize) throws CardServiceException {
        // Before the applet is selected, files are looked up with the LDS identifiers and read
        // without secure messaging. After selection they are read through the tag map and the
        // current wrapper.
        if (!appletSelected) {
            synchronized (plainChannel) {
                plainChannel.selectFile(tag);
                return new CardFileInputStream(maxSize, plainChannel);
            }
        } else {
            synchronized (secureChannel) {
                secureChannel.selectFile(tag);
                return new CardFileInputStream(maxSize, secureChannel);
            }
        }
    }

    @Override
    public SecureMessagingWrapper getWrapper() {
        // Reading files through secureChannel advances its wrapper's counter. If that counter is
        // ahead of state's, state is moved forward to that wrapper so the next command uses the
        // right counter. When state is null, null is returned even if secureChannel holds a
        // wrapper.
        SecureMessagingWrapper ss = (SecureMessagingWrapper) secureChannel.getWrapper();
        if (ss != null && state != null && ss.getSendSequenceCounter() > state.getSendSequenceCounter()) {
            state = ss;
        }
        return state;
    }

    @Override
    public void sendSelectApplet(boolean useSelectFile) throws CardServiceException {
        if (appletSelected) {
            log.info("Re-selecting eDL applet");
        }

        // With useSelectFile the SELECT is wrapped with the current state. Otherwise it is sent
        // unprotected.
        if (useSelectFile) {
            applet.sendSelectApplet(state, appletAid);
        } else {
            applet.sendSelectApplet(null, appletAid);
        }

        // Setting this switches getInputStream to secureChannel from now on. Selecting the applet
        // again only logs a message.
        appletSelected = true;
    }

    @Override
    public void sendSelectMF() throws CardServiceException {
        applet.sendSelectMF();
        // Clearing state means later GET CHALLENGE commands go out unwrapped and getWrapper()
        // returns null until a new protocol runs.
        state = null;
    }


    @Override
    public byte[] getATR() throws CardServiceException {
        return card.getATR();
    }

    @Override
    public void close() {
        card.close();
    }

    @Override
    public int getMaxReadBinaryLength() {
        return maxLength;
    }

    @Override
    public CardFileInputStream getInputStream(short tag) throws CardServiceException {
        return getInputStream(tag, maxLength);
    }

    /**
     * BAP derives its keys from the MRZ itself; see doBAC(AccessKeySpec).
     */
    @Override
    public BACResult doBAC(SecretKey kEnc, SecretKey kMac) throws CardServiceException {
        throw new CardServiceException("BAP needs a BapKey");
    }

    @Override
    public EACTAResult doEACTA(CVCPrincipal caReference, List<CardVerifiableCertificate> terminalCertificates, PrivateKey terminalKey,
                               String taAlg, EACCAResult chipAuthenticationResult, String documentNumber) throws CardServiceException {
        throw new CardServiceException("EAC-TA is not supported for the eDL applet");
    }

    @Override
    public EACTAResult doEACTA(CVCPrincipal caReference, List<CardVerifiableCertificate> terminalCertificates, PrivateKey terminalKey,
                               String taAlg, EACCAResult chipAuthenticationResult, PACEResult paceResult) throws CardServiceException {
        throw new CardServiceException("EAC-TA is not supported for the eDL applet");
    }

    /**
     * Asks the card for an 8-byte challenge with GET CHALLENGE. The command is wrapped and the
     * response unwrapped only while a wrapper is in state, so during a first BAP the exchange is
     * plain.
     */
    public byte[] getChallenge() throws CardServiceException {
        synchronized (this) {
            CommandAPDU cmd = new CommandAPDU(ISO7816.CLA_ISO7816, ISO7816.INS_GET_CHALLENGE, (byte) 0x00, (byte) 0x00, 8);
            ResponseAPDU resp;
            synchronized (this) {
                SecureMessagingWrapper ss = state;
                if (ss != null) {
                    cmd = ss.wrap(cmd);
                }
                resp = transmit(cmd);
                ss = state;
                if (ss != null) {
                    resp = ss.unwrap(resp);
                }
            }
            // Only the data field is returned, without the status word. An error response yields
            // an empty array, which mutualAuthenticate then replaces.
            return resp.getData();
        }
    }

    /**
     * Sends MUTUAL AUTHENTICATE with a 32-byte cryptogram of rndIfd, rndIc and kIfd under kEnc,
     * followed by its 8-byte MAC under kMac. The 40-byte reply is checked and decrypted, and the
     * 32 plaintext bytes are returned to doBAC.
     */
    public synchronized byte[] mutualAuthenticate(byte[] rndIfd, byte[] rndIc, byte[] kIfd, SecretKey kEnc, SecretKey kMac) throws CardServiceException {
        try {
            if (rndIfd.length != 8) {
                throw new IllegalArgumentException("rndIFD wrong length");
            }

            if (kIfd.length != 16) {
                throw new IllegalArgumentException("kIFD wrong length");
            }

            // If the challenge is not 8 bytes long, eight zero bytes are used instead, so the
            // plaintext keeps its fixed 32-byte layout.
            if (rndIc.length != 8) {
                rndIc = new byte[8];
            }

            cipher.init(Cipher.ENCRYPT_MODE, kEnc, zeroIv);
            byte[] plaintext = new byte[32];
            System.arraycopy(rndIfd, 0, plaintext, 0, 8);
            System.arraycopy(rndIc, 0, plaintext, 8, 8);
            System.arraycopy(kIfd, 0, plaintext, 16, 16);
            byte[] cryptogram = cipher.doFinal(plaintext);
            if (cryptogram.length != 32) {
                throw new IllegalStateException("Cryptogram wrong length");
            }

            macEngine.init(kMac);
            // The MAC covers the cryptogram padded to a multiple of 8. Its result must be a single
            // 8-byte block.
            byte[] mac = macEngine.doFinal(Util.pad(cryptogram, 0, cryptogram.length, 8));
            if (mac.length != 8) {
                throw new IllegalStateException("MAC wrong length");
            }

            byte[] data = new byte[cryptogram.length + mac.length];
            System.arraycopy(cryptogram, 0, data, 0, cryptogram.length);
            System.arraycopy(mac, 0, data, cryptogram.length, mac.length);

            // Expects 40 bytes back: a 32-byte cryptogram and an 8-byte MAC.
            ResponseAPDU resp = transmit(new CommandAPDU(ISO7816.CLA_ISO7816, ISO7816.INS_MUTUAL_AUTHENTICATE, (byte) 0x00, (byte) 0x00, data, 40));

            byte[] response = resp.getBytes();
            String sw = AppUtils.toHexShort((short) resp.getSW());

            // getBytes() includes the 2-byte status word, so a reply of 2 bytes carries no data
            // and means the card refused. A full reply is 32 + 8 + 2 = 42 bytes.
            if (response.length == 2) {
                throw new CardServiceException("Mutual authentication failed: error code:  " + sw);
            } else if (response.length != 42) {
                throw new CardServiceException("Mutual authentication failed: expected length: " + 42 + ", actual length: " + response.length + ", error code: " + sw);
            }

            // 42 - 8 - 2 = 32, the length of the card's cryptogram. Its MAC follows directly after
            // it.
            int cryptogramLength = response.length - 8 - 2;
            macEngine.init(kMac);
            // The card's MAC is checked before anything is decrypted, so a reply with a wrong MAC
            // is rejected without being decrypted.
            byte[] expectedMac = macEngine.doFinal(Util.pad(response, 0, cryptogramLength, 8));
            byte[] receivedMac = Arrays.copyOfRange(response, cryptogramLength, cryptogramLength + 8);
            // MessageDigest.isEqual compares the two MACs without stopping at the first differing
            // byte.
            if (!MessageDigest.isEqual(expectedMac, receivedMac)) {
                throw new CardServiceException("Mutual authentication failed: invalid MAC in response");
            }

            cipher.init(Cipher.DECRYPT_MODE, kEnc, zeroIv);
            byte[] decrypted = cipher.doFinal(response, 0, cryptogramLength);

            if (decrypted.length != cryptogramLength) {
                throw new IllegalStateException("Cryptogram wrong length " + decrypted.length);
            }

            // The card sends rndIfd back at bytes 8 to 15. If it does not match what was sent, the
            // card did not decrypt this terminal's cryptogram.
            byte[] returnedRndIfd = Arrays.copyOfRange(decrypted, 8, 16);
            if (!MessageDigest.isEqual(rndIfd, returnedRndIfd)) {
                throw new CardServiceException("Mutual authentication failed: rndIFD mismatch");
            }

            return decrypted;
        } catch (GeneralSecurityException gse) {
            throw new CardServiceException("Unexpected security exception", gse);
        }
    }



}
