/*
 * Runs one command that fetches the device's identity record over BLE and hands it to a Callback
 * as a map. When BleCmdManager already holds a cached record, it answers from that copy instead.
 * Otherwise it writes a 3-byte request and registers a FrameCollector whose filter accepts only
 * replies carrying the same 3-byte header. It then blocks for the next match and parses
 * fixed-width fields from it. Each outcome, whether success, timeout or interruption, reaches the
 * callback through BleCmdManager's callback executor.
 */
package com.rallero.ble;

import logging.Logger;

import com.rallero.ble.core.Utils;
import com.rallero.ble.core.command.CancellationToken;
import com.rallero.ble.core.frame.Frame;
import com.rallero.ble.core.frame.FrameCollector;
import com.rallero.ble.core.frame.FrameFilter;
import com.rallero.ble.core.frame.MinLengthFilter;
import com.rallero.ble.core.master.BleMaster;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

class BleCmdManager$8 extends BleCmdManager.BleCommand {

    final BleCmdManager this$0;
    /**
     * The callback this command reports to.
     */
    final Callback val$callback;

    /**
     * The first callback goes to the BleCommand superclass; callback2 is kept here and receives
     * every result below.
     */
    BleCmdManager$8(BleCmdManager manager, BleMaster bleMaster, Callback callback, Callback callback2) {
        manager.super(bleMaster, callback);
        this.this$0 = manager;
        this.val$callback = callback2;
    }

    @Override
    public void doExecute(CancellationToken cancellationToken) {
        Logger.debug("getSSN");
        // Answer from the cached result when it is already known
        if (BleCmdManager.getCachedSsnInfo(this.this$0) != null) {
            Callback callback = this.val$callback;
            BleCmdManager.getCallbackExecutor(this.this$0)
                    .execute(() -> callback.onSuccess(BleCmdManager.getCachedSsnInfo(this.this$0)));
            return;
        }
        // Builds the request: byte 1 followed by the bytes Utils.short_to_bb_le gives for 2, then
        // rewinds to position 0 so the whole 3-byte buffer is copied into dst.
        ByteBuffer allocate = ByteBuffer.allocate(3);
        ByteBuffer put = allocate.put((byte) 1);
        byte[] shortToBbLe = Utils.short_to_bb_le((short) 2);
        ((Buffer) put.put(shortToBbLe)).position(0);
        byte[] dst = new byte[3];
        allocate.get(dst);
        // Matches a reply whose first byte is 1 and whose next two bytes decode to 2 through
        // Utils.bb_to_short_le, so only a frame echoing this request's header is taken;
        // MinLengthFilter(3) is combined so the frame holds those three bytes.
        FrameFilter minLengthFilter = new MinLengthFilter(3);
        minLengthFilter = minLengthFilter.and(byteBuffer -> {
            ByteBuffer order = ByteBuffer.wrap(byteBuffer.getData());
            return ((byte) 1) == order.get()
                    && ((short) 2) == Utils.bb_to_short_le(new byte[]{order.get(), order.get()});
        });
        FrameCollector frameCollector = new FrameCollector(minLengthFilter);
        // The collector is registered before the request is written, so a reply that arrives at
        // once is still seen.
        this.bleMaster.addFrameCollector(frameCollector);
        this.bleMaster.writeData(new Frame(dst));
        try {
            // Blocks for a matching frame; a null result is treated as the device not answering in
            // time.
            Frame frame = (Frame) frameCollector.nextResult();
            if (frame == null) {
                Callback callback2 = this.val$callback;
                BleCmdManager.getCallbackExecutor(this.this$0).execute(() -> {
                    callback2.onError(new IOException("Device did not respond in time."));
                });
            } else {
                // Skips the 3-byte header; the rest is read at fixed offsets, 56 + 1 + 3 + 1
                // bytes, so the reply must hold at least 64 bytes in all.
                ByteBuffer wrap = ByteBuffer.wrap(frame.getData());
                ((Buffer) wrap).position(3);
                byte[] dst2 = new byte[56];
                wrap.get(dst2);
                // Decoded with the platform default charset; every one of the 56 bytes, including
                // any zero bytes, becomes part of the string.
                String str2 = new String(dst2);
                dst2 = new byte[1];
                wrap.get(dst2);
                String str = new String(dst2);
                // The three-byte field fills the first three slots of a 4-byte array whose last
                // slot stays zero before Utils.bb_to_int_le decodes it.
                dst2 = new byte[4];
                dst2[0] = wrap.get();
                dst2[1] = wrap.get();
                dst2[2] = wrap.get();
                int bb_to_int_le = Utils.bb_to_int_le(dst2);
                byte b = wrap.get();
                // The callback receives these four keys; fw_version_value is boxed as an Integer
                // and bind as a Byte.
                Map hashMap = new HashMap();
                hashMap.put("ssn", str2);
                hashMap.put("fw_version_flag", str);
                hashMap.put("fw_version_value", bb_to_int_le);
                hashMap.put("bind", b);
                Logger.debug(hashMap.toString());
                Callback callback3 = this.val$callback;
                BleCmdManager.getCallbackExecutor(this.this$0).execute(() -> callback3.onSuccess(hashMap));
            }
        } catch (InterruptedException e) {
            Logger.error(e);
            Callback callback4 = this.val$callback;
            BleCmdManager.getCallbackExecutor(this.this$0).execute(() -> callback4.onError(e));
            // Restores the interrupt flag that catching InterruptedException cleared, after the
            // error is queued to the callback.
            Thread.currentThread().interrupt();
        }
        // Unregisters the collector after a reply, a timeout or an interruption, so later frames
        // are not collected for this command.
        this.bleMaster.removeFrameCollector(frameCollector);
    }
}
