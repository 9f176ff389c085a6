/*
 * Wraps another ReadingCallbacks so that verifyDocument can run one document's checks in parallel,
 * while most other methods simply forward to the delegate. verifyDocument parses DG14, records
 * presence verdicts through AccessControlVerifier, then submits AA, EAC-CA, document-signer and
 * hash checks as FutureTasks on a shared thread pool. It waits for each task in turn and returns a
 * copy of the combined status. Every task writes into the same VerificationStatusWrapper, so the
 * delegate's methods run concurrently on one status object. The tasks are kept in fields so that
 * cancel can stop whichever is still running.
 */
package app.verification;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.protocol.PACECAMResult;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.DocumentType;
import nl.galtatia.mrtd.model.VerificationStatus;

public class AsyncVerifier implements ReadingCallbacks {

    public static final Logger log = Logger.getLogger("nl.galtatia");

    /**
     * Static and shared by all instances: the cached pool creates threads on demand and reuses
     * idle ones.
     */
    public static final Executor executorPool = Executors.newCachedThreadPool();

    public final ReadingCallbacks delegate;
    public final Executor executor;

    public final AccessControlVerifier accessControl;

    /**
     * Each of these four is assigned by verifyDocument when its check is scheduled and kept
     * afterwards; each is null until then.
     */
    public FutureTask<Boolean> aaTask;
    public FutureTask<Boolean> eacCaTask;
    public FutureTask<Void> dscsTask;
    public FutureTask<Void> htTask;

    public AsyncVerifier(ReadingCallbacks delegate) {
        this.delegate = delegate;
        executor = executorPool;
        accessControl = new AccessControlVerifier();
    }

    @Override
    public boolean verifyActiveAuth(
            DocumentType docType,
            ActiveAuthenticationResult aaResult,
            VerificationStatusWrapper status) {
        return delegate.verifyActiveAuth(docType, aaResult, status);
    }

    @Override
    public void onDataGroupsRead(
            Map<Integer, byte[]> nhRawDataGroups,
            SODFile lds,
            VerificationStatusWrapper status) {
        delegate.onDataGroupsRead(nhRawDataGroups, lds, status);
    }

    @Override
    public boolean verifyChipAuth(
            DocumentType docType,
            CAResult caResult,
            byte[] dg14Bytes,
            VerificationStatusWrapper status) {
        return delegate.verifyChipAuth(docType, caResult, dg14Bytes, status);
    }

    @Override
    public void cancel() {
        // Only tasks not yet finished are cancelled. cancel(true) interrupts a running worker, and
        // the later get() in verifyDocument then throws CancellationException, which the generic
        // catch logs.
        if (aaTask != null && !aaTask.isDone() && !aaTask.isCancelled()) {
            aaTask.cancel(true);
        }
        if (eacCaTask != null && !eacCaTask.isDone() && !eacCaTask.isCancelled()) {
            eacCaTask.cancel(true);
        }
        if (dscsTask != null && !dscsTask.isDone() && !dscsTask.isCancelled()) {
            dscsTask.cancel(true);
        }
        if (htTask != null && !htTask.isDone() && !htTask.isCancelled()) {
            htTask.cancel(true);
        }
    }

    @Override
    public void onFileRead(
            SODFile sod,
            VerificationStatusWrapper status) {
        delegate.onFileRead(sod, status);
    }

    @Override
    public VerificationStatus verifyDocument(
            final DocumentType docType,
            final ProcessingOptions options,
            Object extra,
            final Map<Integer, byte[]> dataGroupBytes,
            final SODFile sod,
            final ActiveAuthenticationResult aaResult,
            final CAResult caResult) {
        // A single wrapper shared by every task below; each delegate call writes its verdict into
        // it.
        final VerificationStatusWrapper status = new VerificationStatusWrapper();

        // SecurityInfo entries from DG14. The list stays empty when DG14 was not read or fails to
        // parse.
        ArrayList<SecurityInfo> ecas = new ArrayList<>();
        Integer num = 14;
        byte[] dg14Bytes = dataGroupBytes.get(num);
        if (dg14Bytes != null) {
            try {
                DG14File dg14 = new DG14File(new ByteArrayInputStream(dg14Bytes));
                ecas.addAll(dg14.getSecurityInfos());
            } catch (IOException e) {
                log.log(Level.WARNING, "Could not create data group 14", e);
            }
        }

        // Holds the ids of the data groups the SOD lists hashes for. With no SOD it stays empty,
        // and checkChipAuth then reports both EAC-CA and AA as not present.
        TreeMap<Integer, Object> idSignerMap = new TreeMap<>();
        if (sod != null) {
            idSignerMap.putAll(sod.getDataGroupHashes());
        }

        // The SOD ids serve as the listed groups and the keys of dataGroupBytes as the read ones.
        // The presence verdicts are filled in before any task is scheduled, and the conditions
        // below consult this same status.
        accessControl.checkChipAuth(docType, idSignerMap.keySet(), dataGroupBytes.keySet(), ecas, status);

        // AA is scheduled only when options.verifyHt is set and AA is reported present. The raw
        // challenge and response are re-wrapped with the freshly built config, which may be null.
        // Without an aaResult the task receives null.
        if (options.verifyHt && status.status.isAAPresent()) {
            final AAConfig aaConfig = accessControl.buildAaConfig(docType, dataGroupBytes, ecas);
            final ActiveAuthenticationResult aaParsedResult = (aaResult != null)
                    ? new ActiveAuthenticationResult(aaConfig, aaResult.getChallenge(), aaResult.getResponse())
                    : null;

            aaTask = new FutureTask<>(new AaTask(docType, aaParsedResult, status));
            executor.execute(aaTask);
        }


        // EAC-CA runs only under options.verifyCs. It passes the same DG14 bytes, which may be
        // null.
        if (options.verifyCs && status.isCaPresent()) {
            /* Deal with EAC-CA */
            byte[] dg14Bytes1 = dataGroupBytes.get(num);

            eacCaTask = new FutureTask<Boolean>(new CaTask(docType, caResult, dg14Bytes1, status));
            executor.execute(eacCaTask);
        }

        // options.verifyDs schedules both the document-signer task and the hash task. requestedIds
        // is the key set of idSignerMap, so only SOD-listed groups are considered.
        if (options.verifyDs) {
            Set<Integer> requestedIds = idSignerMap.keySet();

            dscsTask = new FutureTask<Void>(new DscsTask(sod, status));
            executor.execute(dscsTask);

            htTask = new FutureTask<Void>(new HashTask(sod, dataGroupBytes, requestedIds, status));
            executor.execute(htTask);
        }

        // Waits in a fixed order. Since all tasks already run concurrently, the order only affects
        // when each failure is logged. Any failure is logged and never rethrown.
        try {
            if (aaTask != null) {
                aaTask.get();
            }
        } catch (InterruptedException e) {
            log.log(Level.WARNING, "AA verification interrupted", e);
            // Restores the interrupt flag that the thrown InterruptedException cleared, so the
            // caller can still see it.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.log(Level.WARNING, "Exception during AA verification task", e);
        }

        try {
            if (eacCaTask != null) {
                eacCaTask.get();
            }
        } catch (InterruptedException e) {
            log.log(Level.WARNING, "EAC-CA verification interrupted", e);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.log(Level.WARNING, "Exception during EAC-CA verification task", e);
        }

        try {
            if (dscsTask != null) {
                dscsTask.get();
            }
        } catch (InterruptedException e) {
            log.log(Level.WARNING, "DSCS verification interrupted", e);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.log(Level.WARNING, "Exception during DSCS verification task", e);
        }

        try {
            if (htTask != null) {
                htTask.get();
            }
        } catch (InterruptedException e) {
            log.log(Level.WARNING, "HT verification interrupted", e);
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            log.log(Level.WARNING, "Exception during HT verification task", e);
        }

        // Reached after every scheduled task has been waited on or has failed, so a failed task's
        // verdict is simply whatever the wrapper already held.
        return status.copy();
    }

    @Override
    public void onFileSkipped(SODFile lds, VerificationStatusWrapper status) {
        delegate.onFileSkipped(lds, status);
    }

    @Override
    public boolean onChipAuthResult(CardSecurityFile csf, PACECAMResult caCon, VerificationStatusWrapper status) {
        return delegate.onChipAuthResult(csf, caCon, status);
    }

    /**
     * Runs the delegate's chip-authentication check on a pool thread; dg14Bytes may be null when
     * DG14 was not read.
     */
    public class CaTask implements Callable<Boolean> {
        public final VerificationStatusWrapper status;
        public final CAResult caResult;
        public final DocumentType docType;
        public final byte[] dg14Bytes;

        public CaTask(DocumentType docType, CAResult caResult, byte[] dg14Bytes,
                      VerificationStatusWrapper status) {
            this.docType = docType;
            this.caResult = caResult;
            this.dg14Bytes = dg14Bytes;
            this.status = status;
        }

        @Override
        public Boolean call() {
            return delegate.verifyChipAuth(docType, caResult, dg14Bytes, status);
        }
    }

    public class DscsTask implements Callable<Void> {
        public final VerificationStatusWrapper status;
        public final SODFile sod;

        public DscsTask(SODFile sod, VerificationStatusWrapper status) {
            this.sod = sod;
            this.status = status;
        }

        @Override
        public Void call() {
            // Both callbacks receive the same SOD and status, in this order, on one worker thread.
            delegate.onFileRead(sod, status);
            delegate.onFileSkipped(sod, status);
            return null;
        }
    }

    public class HashTask implements Callable<Void> {
        public final Collection<Integer> requestedIds;
        public final Map<Integer, byte[]> dataGroupBytes;
        public final VerificationStatusWrapper status;
        public final SODFile sod;

        public HashTask(SODFile sod, Map<Integer, byte[]> dataGroupBytes,
                        Collection<Integer> requestedIds, VerificationStatusWrapper status) {
            this.sod = sod;
            this.dataGroupBytes = dataGroupBytes;
            this.requestedIds = requestedIds;
            this.status = status;
        }

        @Override
        public Void call() {
            // Keeps only the ids that are both listed in the SOD and actually read. For example,
            // if the SOD lists 1, 2 and 14 but only 1 and 14 were read, the delegate receives {1,
            // 14}.
            TreeMap<Integer, byte[]> neededDataGroups = new TreeMap<>();
            for (int id : requestedIds) {
                byte[] bytes = dataGroupBytes.get(id);
                if (bytes == null) {
                    continue;
                }
                neededDataGroups.put(id, bytes);
            }
            delegate.onDataGroupsRead(neededDataGroups, sod, status);
            return null;
        }
    }

    /**
     * Runs the delegate's Active Authentication check on a pool thread; aaResult may be null when
     * no challenge response was supplied.
     */
    public class AaTask implements Callable<Boolean> {
        public final VerificationStatusWrapper status;
        public final ActiveAuthenticationResult aaResult;
        public final DocumentType docType;

        public AaTask(DocumentType docType, ActiveAuthenticationResult aaResult,
                      VerificationStatusWrapper status) {
            this.docType = docType;
            this.aaResult = aaResult;
            this.status = status;
        }

        @Override
        public Boolean call() {
            return delegate.verifyActiveAuth(docType, aaResult, status);
        }
    }
}
