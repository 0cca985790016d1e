/*
 * Exposes Android NFC tag technologies to string-named requests. request() maps a method name,
 * matched without regard to case, to one handler, and each handler answers with a JSONObject
 * holding a boolean "success" and a "result". Handlers act on the tag held in NfcConstants.tag and
 * parse their string parameter as JSON with Gson; the connecting handlers close their technology
 * in a finally block through close(). Tag discovery reaches the caller through the static nfcData
 * list: resolve() fills it, watch() spins until it is non-empty and then empties it, and clear()
 * sets watchCleared to end a waiting watch(). share() and unshare() cast the context to an
 * Activity for foreground NDEF push.
 */
package kr.re.etri.hywai.main.facade;

import android.app.Activity;
import android.content.Context;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.nfc.tech.TagTechnology;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import kr.re.etri.hywai.main.impl.nfc.NfcConstants;
import kr.re.etri.hywai.main.impl.nfc.NfcManagerImpl;
import kr.re.etri.hywai.main.impl.nfc.NfcUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances share the static tech list and clear flag, so a watch() on one FacadeNFC can be fed by
 * resolve() or ended by clear() called on another instance.
 */
public class FacadeNFC {
    private static final String TAG = FacadeNFC.class.getSimpleName();

    /**
     * Must be an Activity for share() and unshare(), which cast it; the other handlers do not use
     * it directly.
     */
    Context context;
    /**
     * Used here only by clear(), which calls it before ending a waiting watch().
     */
    NfcManagerImpl nfcManager;
    private NdefMessage p2pMessage = null;

    /**
     * Static, so every instance sees the same list, and its monitor also guards watchCleared.
     * resolve() replaces its contents and watch() reads and then empties it.
     */
    static ArrayList<String> nfcData = new ArrayList<String>();
    /**
     * Set by clear() to end a waiting watch(); guarded by nfcData's lock.
     */
    static boolean watchCleared = false;
    String onSuccess;
    String onException;

    /**
     * Only builds the manager from the same context; no tag is touched until a handler runs.
     */
    public FacadeNFC(Context context) {
        this.context = context;
        this.nfcManager = new NfcManagerImpl(context);
    }

    /**
     * methodName must not be null and is matched with equalsIgnoreCase, so "WATCH" and "watch"
     * reach the same handler. param is passed on unchanged and handlers that take none ignore it.
     * Most handlers turn failures into a success false reply, so an exception from here means an
     * unknown name or an exception the chosen handler does not catch.
     */
    public JSONObject request(String methodName, String param) throws Exception {
        JSONObject jResponse = null;

        if(methodName.equalsIgnoreCase("watch")) {
            jResponse = this.watch();
        }
        else if(methodName.equalsIgnoreCase("clear")) {
            jResponse = this.clear();
        }
        else if(methodName.equalsIgnoreCase("share")) {
            jResponse = this.share(param);
        }
        else if(methodName.equalsIgnoreCase("unshare")) {
            jResponse = this.unshare();
        }
        else if(methodName.equalsIgnoreCase("transceive")) {
            jResponse = this.transceive(param);
        }
        else if(methodName.equalsIgnoreCase("getNdefType")) {
            jResponse = this.getNdefType();
        }
        else if(methodName.equalsIgnoreCase("getNdefMessage")) {
            jResponse = this.getNdefMessage();
        }
        else if(methodName.equalsIgnoreCase("writeNdefMessage")) {
            jResponse = this.writeNdefMessage(param);
        }
        else if(methodName.equalsIgnoreCase("format")) {
            jResponse = this.format(param);
        }
        else if(methodName.equalsIgnoreCase("mifareClassicGetSectorCount")) {
            jResponse = this.mifareClassicGetSectorCount();
        }
        else if(methodName.equalsIgnoreCase("mifareClassicGetBlockCountInSector")) {
            jResponse = this.mifareClassicGetBlockCountInSector(param);
        }
        else if(methodName.equalsIgnoreCase("mifareClassicSectorToBlock")) {
            jResponse = this.mifareClassicSectorToBlock(param);
        }
        else if(methodName.equalsIgnoreCase("mifareClassicReadBlock")) {
            jResponse = this.mifareClassicReadBlock(param);
        }
        else if(methodName.equalsIgnoreCase("mifareClassicWriteBlock")) {
            jResponse = this.mifareClassicWriteBlock(param);
        }
        else if(methodName.equalsIgnoreCase("mifareClassicAuthenticateSector")) {
            jResponse = this.mifareClassicAuthenticateSector(param);
        }
        else if(methodName.equalsIgnoreCase("mifareUltralightReadPages")) {
            jResponse = this.mifareUltralightReadPages(param);
        }
        else if(methodName.equalsIgnoreCase("mifareUltralightWritePage")) {
            jResponse = this.mifareUltralightWritePage(param);
        }
        else {
            // The message is fixed and does not name the method that was asked for.
            throw new Exception("failed:invalid methodName.");
        }

        return jResponse;
    }

    /**
     * Replaces rather than appends: the list is cleared first, so if resolve() runs twice before
     * watch() reads, only the second list is seen. Entries are copied in order with duplicates
     * kept, and value is not used. An empty type leaves the list empty, so a waiting watch() keeps
     * spinning.
     */
    public void resolve(ArrayList<String> type, String value) {
        synchronized (nfcData) {
            nfcData.clear();
            for (String tech : type) {
                nfcData.add(tech);
            }
            Log.e(TAG, "[resolve] size: " + nfcData.size());
        }
    }

    /**
     * Blocks the calling thread until resolve() publishes a non-empty list or clear() is called,
     * so it must run on a thread other than the ones that call those two, or it never returns.
     */
    JSONObject watch() throws JSONException {
        JSONObject jResponse = new JSONObject();
        JSONObject jNFCTech = new JSONObject();

        Log.e(TAG, "watch");
        // Resetting the flag here means a clear() that finished before this call does not end this
        // watch; only a clear() arriving while it waits does.
        synchronized (nfcData) {
            watchCleared = false;
        }
        try {
            // busy-waits until resolve() delivers a tech list
            while (true) {
                // The lock is taken and released on each pass. Between passes resolve() can get
                // the same monitor and publish its list, or clear() can end the wait.
                synchronized (nfcData) {
                    // The flag is tested before the list, so when a clear and a list are both
                    // pending, the clear wins and the list is left in place for the next watch().
                    if (watchCleared) {
                        watchCleared = false;
                        jResponse.put("success", false);
                        jResponse.put("result", "watch is cleared.");
                        break;
                    } else if (nfcData.size() > 0) {
                        jResponse.put("success", true);

                        // accumulate() stores the first value as a plain string and turns the key
                        // into an array from the second value on: one entry x gives
                        // {"techList":"x"}, while entries x and y give {"techList":["x","y"]}, so
                        // readers must accept both forms.
                        for (String tech : nfcData)
                            jNFCTech.accumulate("techList", tech);
                        jResponse.put("result", jNFCTech);

                        // Emptying the list consumes this discovery, so the next watch() waits for
                        // a fresh resolve().
                        nfcData.clear();
                        break;
                    } else {
                        nfcData.clear();
                    }
                }
            }
        }
        catch(Exception e) {
            // Any exception inside the loop ends the wait with success false and the exception's
            // message.
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }

        return jResponse;
    }

    /**
     * nfcManager.clear() runs before the flag is set; if it throws, watchCleared stays false, a
     * waiting watch() keeps going, and the reply is success false with the message.
     */
    JSONObject clear() throws JSONException {
        JSONObject jResponse = null;

        try {
            nfcManager.clear();
            synchronized (nfcData) {
                watchCleared = true;
            }

            jResponse = new JSONObject();
            jResponse.put("success", true);
            jResponse.put("result", "success");
        }
        catch(Exception e) {
            jResponse = new JSONObject();
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }

        return jResponse;
    }

    /**
     * param is a JSON array of numbers that Gson reads as byte[], and those bytes must form a
     * whole NDEF message or NdefMessage throws FormatException. Only FormatException and
     * JSONException become replies here; a Gson parse error or a context that is not an Activity
     * throws out to request()'s caller.
     */
    JSONObject share(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        try {
            // check input parameters.
            if(param == null) {
                // FormatException carries the null-input message to the catch below, which answers
                // success false with it.
                throw new FormatException("input data is null.");
            }

            Gson gson = new Gson();
            byte[] inData = gson.fromJson(param, byte[].class);
            NdefMessage msgs = new NdefMessage(inData);

            // Uses the context's default adapter; unshare() disables the push for the same
            // Activity.
            NfcAdapter.getDefaultAdapter(context).enableForegroundNdefPush((Activity)context, msgs);
            jResponse.put("success", true);
            jResponse.put("result", "Messages are shared.");
        }
        catch(JSONException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch(FormatException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }

        return jResponse;
    }

    /**
     * Any exception, including a failed cast of a non-Activity context or a missing default
     * adapter, becomes success false with its message.
     */
    JSONObject unshare() throws JSONException {
        JSONObject jResponse = new JSONObject();

        try {
            NfcAdapter.getDefaultAdapter(context).disableForegroundNdefPush((Activity)context);

            jResponse.put("success", true);
            jResponse.put("result", "Messages are unshared.");
        }
        catch(Exception e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }

        return jResponse;
    }

    /**
     * param is JSON for NfcConstants.Transceive, a tech name plus command bytes, for example
     * {"tech":"NfcA","command":[1,2]}, which sends the two bytes 1 and 2 through NfcA. Unlike
     * method names, tech is compared with equals and so is case-sensitive.
     */
    JSONObject transceive(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        Log.d("[transceive] param: ", param);

        // Every exception is caught and answered with success false and its message. The
        // connected technology is closed at the end.
        TagTechnology tech = null;
        try {
            // check input parameters.
            Gson gson = new Gson();
            // Gson reads command from a JSON array of numbers into byte[]; a parse error is caught
            // below like any other exception.
            NfcConstants.Transceive inData = gson.fromJson(param, NfcConstants.Transceive.class);

            Log.e(TAG, "tech: " + inData.tech);
            Log.e(TAG, "command: " + NfcUtil.ByteArrayToHexString(inData.command));

            // check tech type.
            if(inData.tech == null) {
                jResponse.put("success", false);
                jResponse.put("result", "tech type is null.");
            }
            else if(inData.tech.equals("NfcA")) {
                // Each branch connects with the technology named in the request. If the tag lacks
                // that technology, X.get() returns null and connect() throws NullPointerException,
                // which the catch below answers.
                NfcA nfcA = NfcA.get(NfcConstants.tag);
                (tech = nfcA).connect();
                if(nfcA.isConnected()) {
                    Log.e(TAG, "nfcA connected");

                    int maxTransceiveLength = nfcA.getMaxTransceiveLength();

                    // The command bytes are sent as given, and the call blocks until the tag
                    // answers or throws, for example TagLostException when the tag leaves the
                    // field, which the catch answers.
                    byte[] outData = nfcA.transceive(inData.command);

                    Log.e(TAG, "outData: " + NfcUtil.ByteArrayToHexString(outData));

                    jResponse.put("success", true);
                    // The result is the reply bytes as converted by NfcUtil.ByteArrayToHexString,
                    // the same form every branch uses.
                    jResponse.put("result", NfcUtil.ByteArrayToHexString(outData));
                }
            }
            else if(inData.tech.equals("NfcB")) {
                // The NfcB through MifareUltralight branches repeat the NfcA steps with their own
                // technology class; only the class and the log text differ.
                NfcB nfcB = NfcB.get(NfcConstants.tag);
                (tech = nfcB).connect();
                if(nfcB.isConnected()) {
                    Log.e(TAG, "nfcB connected");
                    int maxTransceiveLength = nfcB.getMaxTransceiveLength();

                    byte[] outData = nfcB.transceive(inData.command);

                    Log.e(TAG, "outData: " + NfcUtil.ByteArrayToHexString(outData));

                    jResponse.put("success", true);
                    jResponse.put("result", NfcUtil.ByteArrayToHexString(outData));
                }
            }
            else if(inData.tech.equals("NfcF")) {
                Log.e(TAG, "NfcF connect");
                NfcF nfcF = NfcF.get(NfcConstants.tag);
                (tech = nfcF).connect();
                if(nfcF.isConnected()) {
                    Log.e(TAG, "nfcF connected");
                    int maxTransceiveLength = nfcF.getMaxTransceiveLength();

                    byte[] outData = nfcF.transceive(inData.command);

                    Log.e(TAG, "outData: " + NfcUtil.ByteArrayToHexString(outData));

                    jResponse.put("success", true);
                    jResponse.put("result", NfcUtil.ByteArrayToHexString(outData));
                }
            }
            else if(inData.tech.equals("NfcV")) {
                Log.e(TAG, "nfcV connect");
                NfcV nfcV = NfcV.get(NfcConstants.tag);
                (tech = nfcV).connect();
                if(nfcV.isConnected()) {
                    Log.e(TAG, "nfcV connected");
                    int maxTransceiveLength = nfcV.getMaxTransceiveLength();

                    byte[] outData = nfcV.transceive(inData.command);

                    Log.e(TAG, "outData: " + NfcUtil.ByteArrayToHexString(outData));

                    jResponse.put("success", true);
                    jResponse.put("result", NfcUtil.ByteArrayToHexString(outData));
                }
            }
            else if(inData.tech.equals("IsoDep")) {
                Log.e(TAG, "IsoDep connect");
                IsoDep isoDep = IsoDep.get(NfcConstants.tag);
                (tech = isoDep).connect();
                if(isoDep.isConnected()) {
                    Log.e(TAG, "IsoDep connected");
                    int maxTransceiveLength = isoDep.getMaxTransceiveLength();

                    byte[] outData = isoDep.transceive(inData.command);

                    Log.e(TAG, "outData: " + NfcUtil.ByteArrayToHexString(outData));

                    jResponse.put("success", true);
                    jResponse.put("result", NfcUtil.ByteArrayToHexString(outData));
                }
            }
            else if(inData.tech.equals("MifareClassic")) {
                Log.e(TAG, "mifareClassic connect");
                // The request must spell this name exactly; "mifareclassic" falls through to the
                // unsupported branch.
                MifareClassic mifareClassic = MifareClassic.get(NfcConstants.tag);
                (tech = mifareClassic).connect();
                if(mifareClassic.isConnected()) {
                    Log.e(TAG, "mifareClassic connected");
                    int maxTransceiveLength = mifareClassic.getMaxTransceiveLength();

                    byte[] outData = mifareClassic.transceive(inData.command);

                    Log.e(TAG, "outData: " + NfcUtil.ByteArrayToHexString(outData));

                    jResponse.put("success", true);
                    jResponse.put("result", NfcUtil.ByteArrayToHexString(outData));
                }
            }
            else if(inData.tech.equals("MifareUltralight")) {
                Log.e(TAG, "mifareUltralight connect");
                MifareUltralight mifareUltralight = MifareUltralight.get(NfcConstants.tag);
                (tech = mifareUltralight).connect();
                if(mifareUltralight.isConnected()) {
                    Log.e(TAG, "mifareUltralight connected");
                    int maxTransceiveLength = mifareUltralight.getMaxTransceiveLength();

                    byte[] outData = mifareUltralight.transceive(inData.command);

                    Log.e(TAG, "outData: " + NfcUtil.ByteArrayToHexString(outData));

                    jResponse.put("success", true);
                    jResponse.put("result", NfcUtil.ByteArrayToHexString(outData));
                }
            }
            else {
                // Reached for any other non-null name, which is echoed in the message; tech stays
                // null, so the close in finally does nothing.
                jResponse.put("success", false);
                jResponse.put("result", "transceive is not supported on this " + inData.tech + ".");
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            // tech is assigned before connect(), so a transceive that throws after connecting
            // still has its connection closed here.
            close(tech);
        }

        return jResponse;
    }

    /**
     * Reads the NDEF type without connecting; Ndef.get() returns null when the tag lacks NDEF.
     * Known type strings are mapped to fixed names, and a non-null type outside the five listed
     * gives success true with "UNKNOWN".
     */
    JSONObject getNdefType() throws JSONException {
        JSONObject jResponse = new JSONObject();

        Ndef ndef = Ndef.get(NfcConstants.tag);
        try {
            // Get the Ndef
            if(ndef != null) {
                String type = ndef.getType();
                if (type != null) {
                    jResponse.put("success", true);
                    if (type.equals(Ndef.NFC_FORUM_TYPE_1))
                        jResponse.put("result", "NFC_FORUM_TYPE_1");
                    else if (type.equals(Ndef.NFC_FORUM_TYPE_2))
                        jResponse.put("result", "NFC_FORUM_TYPE_2");
                    else if (type.equals(Ndef.NFC_FORUM_TYPE_3))
                        jResponse.put("result", "NFC_FORUM_TYPE_3");
                    else if (type.equals(Ndef.NFC_FORUM_TYPE_4))
                        jResponse.put("result", "NFC_FORUM_TYPE_4");
                    else if (type.equals(Ndef.MIFARE_CLASSIC))
                        jResponse.put("result", "MIFARE_CLASSIC");
                    else
                        jResponse.put("result", "UNKNOWN");
                } else {
                    jResponse.put("success", false);
                    jResponse.put("result", "type is not defined.");
                }
            }
            else {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support Ndef.");
            }
        }
        catch (JSONException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }

        return jResponse;
    }

    /**
     * The result is the whole NDEF message serialized with toByteArray() and passed through
     * NfcUtil.ByteArrayToHexString. A null message from the tag is reported as success false with
     * a not-initialized text rather than as an exception.
     */
    JSONObject getNdefMessage() throws JSONException {
        JSONObject jResponse = new JSONObject();

        Ndef ndef = Ndef.get(NfcConstants.tag);
        try {
            if(ndef != null) {
                // connect() throws IOException if the tag is gone, which the catch answers;
                // isConnected() false is reported separately below.
                ndef.connect();
                if(ndef.isConnected()) {
                    // Get the Ndef message
                    NdefMessage msgs = ndef.getNdefMessage();
                    if(msgs != null) {
                        jResponse.put("success", true);
                        jResponse.put("result", NfcUtil.ByteArrayToHexString(msgs.toByteArray()));
                    }
                    else {
                        jResponse.put("success", false);
                        jResponse.put("result", "TAG is not initialized yet.");
                    }
                    // After this explicit close, the close() in finally finds the Ndef unconnected
                    // and skips it; that close acts only when an exception interrupted this path.
                    ndef.close();
                }
                else {
                    jResponse.put("success", false);
                    jResponse.put("result", "TAG is not connected.");
                }
            }
            else {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support Ndef.");
            }
        }
        catch (FormatException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (JSONException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(ndef);
        }

        return jResponse;
    }

    /**
     * param is a JSON byte array holding a whole NDEF message. Checks run in order: null input,
     * NDEF support, writability, then parse, connect, build and write. Only the four listed
     * checked exceptions become replies; an unchecked one, such as a Gson parse error, leaves the
     * method.
     */
    JSONObject writeNdefMessage(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        Ndef ndef = Ndef.get(NfcConstants.tag);
        try {
            // check input parameters.
            if(param == null) {
                // TagLostException carries this message to the catch below; no tag has been
                // contacted yet.
                throw new TagLostException("input data is null.");
            }

            // check Ndef support.
            if(ndef != null) {
                // check for writable in TAG.
                if(ndef.isWritable()) {
                    Gson gson = new Gson();
                    byte[] inData = gson.fromJson(param, byte[].class);

                    ndef.connect();
                    if (ndef.isConnected()) {
                        // The message is built after connecting, so bytes that are not a valid
                        // NDEF message throw FormatException while connected, and the close() in
                        // finally then disconnects.
                        NdefMessage msgs = new NdefMessage(inData);
                        // Replaces the message on the tag; a lost tag or a rejected write throws
                        // IOException, which the catch answers.
                        ndef.writeNdefMessage(msgs);
                        jResponse.put("success", true);
                        jResponse.put("result", "data is writed.");
                        ndef.close();
                    } else {
                        jResponse.put("success", false);
                        jResponse.put("result", "TAG is not connected.");
                    }
                }
                else {
                    jResponse.put("success", false);
                    jResponse.put("result", "TAG is not writable.");
                }
            }
            else {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support Ndef.");
            }
        }
        catch (TagLostException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (FormatException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (JSONException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(ndef);
        }

        return jResponse;
    }

    /**
     * Formats the tag for NDEF and writes the given message as its first one. Steps follow
     * writeNdefMessage() without the writability check: null input, NdefFormatable support, parse,
     * connect, build, format.
     */
    JSONObject format(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        // get the tag, which has discovered.
        NdefFormatable ndefFormatable = NdefFormatable.get(NfcConstants.tag);
        try {
            // check input parameters.
            if(param == null) {
                // As in writeNdefMessage(), TagLostException only carries the null-input message
                // to its catch.
                throw new TagLostException("input data is null.");
            }

            // check NdefFormatable support.
            if(ndefFormatable != null) {
                Gson gson = new Gson();
                byte[] inData = gson.fromJson(param, byte[].class);

                ndefFormatable.connect();
                if (ndefFormatable.isConnected()) {
                    NdefMessage msgs = new NdefMessage(inData);
                    // FormatException from a malformed message and IOException from tag loss are
                    // answered by the catches below, and finally closes the connection.
                    ndefFormatable.format(msgs);
                    jResponse.put("success", true);
                    jResponse.put("result", "TAG is formatted.");
                    ndefFormatable.close();
                } else {
                    jResponse.put("success", false);
                    jResponse.put("result", " TAG is not connected.");
                }
            }
            else {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support NdefFormatable.");
            }
        }
        catch (TagLostException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (FormatException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (JSONException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(ndefFormatable);
        }

        return jResponse;
    }

    /**
     * Reads the sector count from the MifareClassic object without connecting; for example a 1K
     * card gives 16 and a 4K card gives 40.
     */
    JSONObject mifareClassicGetSectorCount() throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareClassic mifareClassic = MifareClassic.get(NfcConstants.tag);
        if(mifareClassic == null) {
            jResponse.put("success", false);
            jResponse.put("result", "TAG does not support MifareClassic.");
        }
        else {
            int sectorCount = mifareClassic.getSectorCount();

            jResponse.put("success", true);
            jResponse.put("result", sectorCount);
        }

        return jResponse;
    }

    /**
     * param is a bare JSON number such as "5". Nothing here catches exceptions: a JSON null makes
     * the Integer unboxing throw, and an out-of-range sector makes getBlockCountInSector() throw
     * IndexOutOfBoundsException, both reaching request()'s caller.
     */
    JSONObject mifareClassicGetBlockCountInSector(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareClassic mifareClassic = MifareClassic.get(NfcConstants.tag);
        if(param == null) {
            jResponse.put("success", false);
            jResponse.put("result", "Sector index is null.");
        }
        else if(mifareClassic == null) {
            jResponse.put("success", false);
            jResponse.put("result", "TAG does not support MifareClassic.");
        }
        else {
            // check input parameters.
            Gson gson = new Gson();
            int sectorIndex = gson.fromJson(param, Integer.class);
            // Sectors 0 to 31 hold 4 blocks and higher sectors 16, so param "5" gives 4, and "35"
            // gives 16 on a card that has that many sectors.
            int blockCount = mifareClassic.getBlockCountInSector(sectorIndex);

            jResponse.put("success", true);
            jResponse.put("result", blockCount);
        }

        return jResponse;
    }

    /**
     * Returns the absolute index of a sector's first block, without connecting. With 4 blocks per
     * sector up to sector 31, sector 2 gives 2 × 4 = 8; sector 33 gives 32 × 4 + 1 × 16 = 144.
     */
    JSONObject mifareClassicSectorToBlock(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareClassic mifareClassic = MifareClassic.get(NfcConstants.tag);
        if(param == null) {
            jResponse.put("success", false);
            jResponse.put("result", "Sector index is null.");
        }
        else if(mifareClassic == null) {
            jResponse.put("success", false);
            jResponse.put("result", "TAG does not support MifareClassic.");
        }
        else {
            // check input parameters.
            Gson gson = new Gson();
            int sectorIndex = gson.fromJson(param, Integer.class);
            int blockIndex = mifareClassic.sectorToBlock(sectorIndex);

            jResponse.put("success", true);
            jResponse.put("result", blockIndex);
        }

        return jResponse;
    }

    /**
     * param is a bare JSON number naming an absolute block index across the card;
     * mifareClassicSectorToBlock() gives the first block of a sector. Only TagLostException and
     * IOException become replies, so a Gson parse error or unboxing a JSON null leaves the method.
     */
    JSONObject mifareClassicReadBlock(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareClassic mifareClassic = MifareClassic.get(NfcConstants.tag);
        try {
            // check input parameters.
            if(param == null) {
                // TagLostException here only routes the null-input message into its catch below.
                throw new TagLostException("Block index is null.");
            }

            // check MifareClassic support.
            if(mifareClassic == null) {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support MifareClassic.");
            }
            else {
                // check input parameters.
                Gson gson = new Gson();
                int blockIndex = gson.fromJson(param, Integer.class);

                mifareClassic.connect();
                if(mifareClassic.isConnected()) {
                    // readBlock() returns the block's 16 bytes; a tag lost or a read the card
                    // refuses throws IOException, answered below.
                    byte[] outdata = mifareClassic.readBlock(blockIndex);
                    if(outdata != null) {
                        jResponse.put("success", true);
                        jResponse.put("result", NfcUtil.ByteArrayToHexString(outdata));
                    }
                    else {
                        jResponse.put("success", false);
                        jResponse.put("result", "TAG is not initialized yet.");
                    }
                    mifareClassic.close();
                }
                else {
                    jResponse.put("success", false);
                    jResponse.put("result", " TAG is not connected.");
                }
            }
        }
        catch (TagLostException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(mifareClassic);
        }

        return jResponse;
    }

    /**
     * param is JSON for NfcConstants.MifareClassicWriteBlock, an absolute blockIndex plus data
     * bytes, for example {"blockIndex":8,"data":[...]} with sixteen numbers.
     * MifareClassic.writeBlock takes exactly 16 bytes; another length throws
     * IllegalArgumentException, which is not caught here.
     */
    JSONObject mifareClassicWriteBlock(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareClassic mifareClassic = MifareClassic.get(NfcConstants.tag);
        try {
            // check input parameters.
            if(param == null) {
                throw new TagLostException("Input data is null.");
            }

            // check MifareClassic support.
            if(mifareClassic == null) {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support MifareClassic.");
            }
            else {
                // check input parameters.
                Gson gson = new Gson();
                NfcConstants.MifareClassicWriteBlock inData = gson.fromJson(param, NfcConstants.MifareClassicWriteBlock.class);

                Log.e(TAG, "blockIndex: " + inData.blockIndex);
                Log.e(TAG, "data: " + NfcUtil.ByteArrayToHexString(inData.data));

                // check data.
                if(inData.data == null) {
                    jResponse.put("success", false);
                    jResponse.put("result", "Data for writing is null.");
                }
                else {
                    mifareClassic.connect();
                    if(mifareClassic.isConnected()) {
                        // A lost tag or a write the card refuses throws IOException; the close()
                        // in finally then disconnects.
                        mifareClassic.writeBlock(inData.blockIndex, inData.data);
                        jResponse.put("success", true);
                        jResponse.put("result", "data is writed.");
                        mifareClassic.close();
                    }
                    else {
                        jResponse.put("success", false);
                        jResponse.put("result", " TAG is not connected.");
                    }
                }
            }
        }
        catch (TagLostException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(mifareClassic);
        }

        return jResponse;
    }

    /**
     * param is JSON for NfcConstants.MifareClassicAuthenticateSector: keyType, sectorIndex and key
     * bytes. keyType must be exactly "KeyA" or "KeyB", and a MIFARE Classic key is 6 bytes. All
     * input checks run before connect(), so bad input never touches the tag.
     */
    JSONObject mifareClassicAuthenticateSector(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareClassic mifareClassic = MifareClassic.get(NfcConstants.tag);
        try {
            // check input parameters.
            if(param == null) {
                throw new TagLostException("input data is null.");
            }

            // check MifareClassic support.
            if(mifareClassic == null) {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support MifareClassic.");
            }
            else {
                // check input parameters.
                Gson gson = new Gson();
                NfcConstants.MifareClassicAuthenticateSector inData = gson.fromJson(param, NfcConstants.MifareClassicAuthenticateSector.class);

                Log.e(TAG, "keyType: " + inData.keyType);
                Log.e(TAG, "sectorIndex: " + inData.sectorIndex);

                // check keyType.
                if(inData.keyType == null) {
                    jResponse.put("success", false);
                    jResponse.put("result", "KeyType is null.");
                }
                // check key.
                else if(inData.key == null) {
                    jResponse.put("success", false);
                    jResponse.put("result", "Key is null.");
                }
                // verify keyType
                else if(inData.keyType.equals("KeyA") || inData.keyType.equals("KeyB")){
                    mifareClassic.connect();
                    if(mifareClassic.isConnected()) {
                        boolean result = false;
                        if(inData.keyType.equals("KeyA")) {
                            result = mifareClassic.authenticateSectorWithKeyA(inData.sectorIndex, inData.key);
                        }
                        else if(inData.keyType.equals("KeyB")) {
                            result = mifareClassic.authenticateSectorWithKeyB(inData.sectorIndex, inData.key);
                        }
                        else {
                            mifareClassic.close();
                            jResponse.put("success", false);
                            jResponse.put("result", "Unknown KeyType.");
                            return jResponse;
                        }

                        // A false result means the card rejected the key and gives success false,
                        // while a lost tag throws IOException and is answered by the catch
                        // instead.
                        if(result) {
                            jResponse.put("success", true);
                            jResponse.put("result", "AuthenticateSector is succeed.");
                        }
                        else {
                            jResponse.put("success", false);
                            jResponse.put("result", "AuthenticateSector is failed.");
                        }
                        mifareClassic.close();
                    }
                    else {
                        jResponse.put("success", false);
                        jResponse.put("result", " TAG is not connected.");
                    }
                }
                else {
                    jResponse.put("success", false);
                    jResponse.put("result", "Unknown KeyType.");
                }
            }
        }
        catch (TagLostException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(mifareClassic);
        }

        return jResponse;
    }

    /**
     * param is a bare JSON number giving the first page. readPages() returns 16 bytes, four 4-byte
     * pages, so offset 4 returns pages 4 to 7. Only TagLostException and IOException become
     * replies.
     */
    JSONObject mifareUltralightReadPages(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareUltralight mifareUltralight = MifareUltralight.get(NfcConstants.tag);
        try {
            // check input parameters.
            if(param == null) {
                // As in the other handlers, TagLostException only carries the null-input message
                // to its catch.
                throw new TagLostException("Page offset is null.");
            }

            // check mifareUltralight support.
            if(mifareUltralight == null) {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support MifareUltralight.");
            }
            else {
                // check input parameters.
                Gson gson = new Gson();
                int pageOffset = gson.fromJson(param, Integer.class);

                mifareUltralight.connect();
                if(mifareUltralight.isConnected()) {
                    byte[] outdata = mifareUltralight.readPages(pageOffset);
                    if(outdata != null) {
                        jResponse.put("success", true);
                        jResponse.put("result", NfcUtil.ByteArrayToHexString(outdata));
                    }
                    else {
                        jResponse.put("success", false);
                        jResponse.put("result", "TAG is not initialized yet.");
                    }
                    mifareUltralight.close();
                }
                else {
                    jResponse.put("success", false);
                    jResponse.put("result", " TAG is not connected.");
                }
            }
        }
        catch (TagLostException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(mifareUltralight);
        }

        return jResponse;
    }

    /**
     * param is JSON for NfcConstants.MifareUltralightWritePage: pageOffset plus data. writePage()
     * writes one 4-byte page at pageOffset, so data should hold four bytes.
     */
    JSONObject mifareUltralightWritePage(String param) throws JSONException {
        JSONObject jResponse = new JSONObject();

        MifareUltralight mifareUltralight = MifareUltralight.get(NfcConstants.tag);
        try {
            // check input parameters.
            if(param == null) {
                throw new TagLostException("Input data is null.");
            }

            // check mifareUltralight support.
            if(mifareUltralight == null) {
                jResponse.put("success", false);
                jResponse.put("result", "TAG does not support MifareUltralight.");
            }
            else {
                // check input parameters.
                Gson gson = new Gson();
                NfcConstants.MifareUltralightWritePage inData = gson.fromJson(param, NfcConstants.MifareUltralightWritePage.class);

                Log.e(TAG, "pageOffset: " + inData.pageOffset);
                Log.e(TAG, "data: " + NfcUtil.ByteArrayToHexString(inData.data));

                // check data.
                if(inData.data == null) {
                    jResponse.put("success", false);
                    jResponse.put("result", "Data for writing is null.");
                }
                else {
                    mifareUltralight.connect();
                    if(mifareUltralight.isConnected()) {
                        // A lost tag or a rejected write throws IOException, answered below, and
                        // the close() in finally then disconnects.
                        mifareUltralight.writePage(inData.pageOffset, inData.data);
                        jResponse.put("success", true);
                        jResponse.put("result", "data is writed.");
                        mifareUltralight.close();
                    }
                    else {
                        jResponse.put("success", false);
                        jResponse.put("result", " TAG is not connected.");
                    }
                }
            }
        }
        catch (TagLostException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        catch (IOException e) {
            jResponse.put("success", false);
            jResponse.put("result", e.getMessage());
        }
        finally {
            close(mifareUltralight);
        }

        return jResponse;
    }

    /**
     * Closes a technology that a handler connected, so that the tag's next request can connect:
     * Android allows one connected technology per tag.
     */
    private static void close(TagTechnology tech) {
        try {
            // Skips a null tech, from a tag lacking the technology or transceive's unsupported
            // branch, and one the handler already closed, so calling this after an explicit close
            // does nothing.
            if (tech != null && tech.isConnected()) {
                tech.close();
            }
        } catch (IOException e) {
            // Failures are only logged, so closing never replaces the reply the handler has
            // already built.
            Log.e(TAG, "close: " + e.getMessage());
        }
    }
}
