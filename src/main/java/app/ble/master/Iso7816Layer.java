/*
 * Accepts ISO-7816-4 style command APDUs and forwards each complete request through
 * LowerLayer.transceive, tracking the exchange with a four-state machine. processCommand
 * classifies each command and buffers chained request chunks until the final one arrives. It then
 * splits a long reply into chunks capped by the request's Le (at most 196 bytes), each followed by
 * a two-byte status. The fields pendingRequest, requestData, pendingResponse and maxResponseLength
 * carry data between calls, so commands must arrive in protocol order. A LayerException or
 * LogicViolationException cleans up the lower layer, resets state and returns the error status.
 */
package app.ble.master;

public class Iso7816Layer implements LayerControl {

    /**
     * SELECTED waits for a new request, MULTI_RECV collects chained request chunks, PROCESS is
     * ready to forward requestData, and MULTI_SEND hands out the rest of a long response.
     */
    private enum LayerState implements Named {
        SELECTED,
        MULTI_RECV,
        PROCESS,
        MULTI_SEND
    }

    /**
     * processCommand dispatches onMultiReq, onSimpleReq, onMultiRsp and onSimpleRsp;
     * onDisconnected appears in the transition graph.
     */
    private enum LayerEvent implements StateEvent {
        onDisconnected,
        onSelect,
        onMultiReq,
        onSimpleReq,
        onMultiRsp,
        onSimpleRsp
    }

    private Logger logger = LoggerFactory.getLogger(Iso7816Layer.class);

    public LowerLayer lowerLayer;

    /**
     * Largest response body per reply, taken from the request's Le and capped at 0xC4 (196). It is
     * -1 until a request sets it.
     */
    private int maxResponseLength = -1;

    /**
     * buildStateMachine must run before resetState, because resetState calls setState on the
     * stateMachine field that buildStateMachine assigns.
     */
    public Iso7816Layer(StackVersionDetector.StackVersion stackVersion) {
        logger.info("Initializing ISO-7816-4 layer");
        buildStateMachine();
        lowerLayer = new LowerLayer(stackVersion);
        resetState();
        logger.info("ISO-7816-4 layer initialized");
    }

    private enum CommandType {
        GET_RESP,
        SIMPLE_REQ,
        MULTI_REQ
    }

    /**
     * Checks the 5-byte header and the total length. CLA 0x00 with INS 0xC0 is GET_RESP, with P1
     * and P2 zero and a nonzero Le. Any other INS under CLA 0x00 is SIMPLE_REQ, whose length must
     * be header plus Lc data plus one Le byte, so Lc 3 gives 9 bytes. CLA 0x10 with INS 0xC2 is
     * MULTI_REQ with no Le, so Lc 3 gives 8 bytes. Anything else throws LayerException.
     */
    private CommandType classifyCommand(byte[] data) {
        if (data.length < 5) throw new LayerException("Invalid ISO-7816-4 packet length");
        if (data[0] == 0x00) { // CLA
            if (data[1] == (byte)0xC0) { // INS
                if (data[2] != 0x00) throw new LayerException("Invalid ISO-7816-4 GET_REST P1 byte");
                if (data[3] != 0x00) throw new LayerException("Invalid ISO-7816-4 GET_REST P2 byte");
                int le = (data[4] & 0xff);
                if (le < 1) throw new LayerException("Invalid ISO-7816-4 GET_REST Le byte");
                return CommandType.GET_RESP;
            } else {
                int lc = (data[4] & 0xff);
                if (lc < 1) throw new LayerException("Invalid ISO-7816-4 SIMPLE_REQ Lc byte");
                if (data.length != lc + 6) throw new LayerException("Unknown ISO-7816-4 command");
                return CommandType.SIMPLE_REQ;
            }
        } else if (data[0] == 0x10) { // CLA with command chaining
            if (data[1] != (byte)0xC2) throw new LayerException("Invalid ISO-7816-4 MULTI_REQ INS byte");
            if (data[2] != 0x00) throw new LayerException("Invalid ISO-7816-4 MULTI_REQ P1 byte");
            if (data[3] != 0x00) throw new LayerException("Invalid ISO-7816-4 MULTI_REQ P2 byte");
            int lc = (data[4] & 0xff);
            if (lc < 1) throw new LayerException("Invalid ISO-7816-4 MULTI_REQ Lc byte");
            if (data.length != lc + 5) throw new LayerException("Invalid ISO-7816-4 MULTI_REQ packet length");
            // data follows should have length lc
            return CommandType.MULTI_REQ;
        } else {
            throw new LayerException("Invalid ISO-7816-4 packet");
        }
    }

    /**
     * Returns a fresh two-byte array on each call, so callers may modify it.
     */
    public static byte[] getDefaultStatus() {
        return new byte[]{(byte)0x66, 0x00};
    }

    /**
     * Appends status 0x61 and the count of bytes still pending, capped at 0xFF because the field
     * is one byte. 300 remaining is reported as 0xFF, and 108 as 0x6C.
     */
    private byte[] appendMoreDataStatus(byte[] data, int remaining) {
        byte[] statusBytes = new byte[]{(byte)0x61,(byte)(remaining > 0xFF ? 0xFF : remaining)};
        byte[] output = new byte[data.length + 2];
        System.arraycopy(data, 0, output, 0, data.length);
        System.arraycopy(statusBytes, 0, output, data.length, 2);
        return output;
    }

    private byte[] getSuccessStatus() {
        return new byte[]{(byte)0x90,0x00}; // success status
    }

    /**
     * Returns data followed by 0x90 0x00; an empty response yields just the two status bytes.
     */
    private byte[] appendSuccessStatus(byte[] data) {
        byte[] statusBytes = new byte[]{(byte)0x90,0x00}; // success status
        byte[] output = new byte[data.length + 2];
        System.arraycopy(data, 0, output, 0, data.length);
        System.arraycopy(statusBytes, 0, output, data.length, 2);
        return output;
    }

    /**
     * Transitions are nested with with(). The top-level ones leave SELECTED, and each nested group
     * lists the moves out of the state its parent transition enters.
     */
    private void buildStateMachine() {
        StateMachineBuilder builder = StateMachineBuilder.create(LayerState.SELECTED);

        Transition multiReq = StateMachineBuilder.on(LayerEvent.onMultiReq).to(LayerState.MULTI_RECV);
        Transition multiRecvSimpleReq = StateMachineBuilder.on(LayerEvent.onSimpleReq).to(LayerState.PROCESS);
        multiRecvSimpleReq.terminal();
        Transition multiRecvDisconnected = StateMachineBuilder.on(LayerEvent.onDisconnected).to(LayerState.SELECTED);
        multiRecvDisconnected.terminal();
        // From MULTI_RECV only onSimpleReq (the final chunk) and onDisconnected are listed.
        // Further MULTI_REQ chunks are appended without dispatching any event.
        multiReq.with(new Transition[]{multiRecvSimpleReq, multiRecvDisconnected});

        Transition simpleReq = StateMachineBuilder.on(LayerEvent.onSimpleReq).to(LayerState.PROCESS);
        Transition processSimpleRsp = StateMachineBuilder.on(LayerEvent.onSimpleRsp).to(LayerState.SELECTED);
        processSimpleRsp.terminal();
        Transition processMultiRsp = StateMachineBuilder.on(LayerEvent.onMultiRsp).to(LayerState.MULTI_SEND);
        Transition multiSendSimpleRsp = StateMachineBuilder.on(LayerEvent.onSimpleRsp).to(LayerState.SELECTED);
        multiSendSimpleRsp.terminal();
        Transition multiSendDisconnected = StateMachineBuilder.on(LayerEvent.onDisconnected).to(LayerState.SELECTED);
        multiSendDisconnected.terminal();
        processMultiRsp.with(new Transition[]{multiSendSimpleRsp, multiSendDisconnected});
        Transition processDisconnected = StateMachineBuilder.on(LayerEvent.onDisconnected).to(LayerState.SELECTED);
        processDisconnected.terminal();
        // From PROCESS, onSimpleRsp returns to SELECTED when the reply fits, and onMultiRsp moves
        // to MULTI_SEND when it must be split.
        simpleReq.with(new Transition[]{processSimpleRsp, processMultiRsp, processDisconnected});

        StateGraph graph = builder.with(new Transition[]{multiReq, simpleReq});
        graph.setErrorListener(new DefaultErrorListener());
        // The StateMachine created here is stored in the field that processCommand and resetState
        // read.
        graph.setInitialState(stateMachine = new StateMachine());
    }

    private StateMachine stateMachine;

    private byte[] getErrorStatus() {
        return new byte[]{(byte)0x6F,0x00}; // error status
    }

    /**
     * Copies Lc bytes starting at offset 5. For a SIMPLE_REQ, the length check in classifyCommand
     * guarantees they end just before the trailing Le byte.
     */
    private byte[] extractPayload(byte[] data) {
        if (data.length < 6) throw new LayerException("Trying to extract data but it's not long enough to have data!");
        int size = data[4] & 0xff;
        if (size < 1) throw new LayerException("Trying to extract data but size is invalid!");
        byte[] output = new byte[size];
        System.arraycopy(data, 5, output, 0, size);
        return output;
    }

    /**
     * Chunks of a chained request collected in MULTI_RECV, concatenated in arrival order.
     */
    private byte[] pendingRequest;
    /**
     * The complete request that PROCESS forwards to lowerLayer.
     */
    private byte[] requestData;

    /**
     * The part of the lower layer's reply not yet returned, read in MULTI_SEND.
     */
    private byte[] pendingResponse;

    /**
     * Returns to SELECTED and drops buffered request and response data and the Le limit.
     * requestData is left as is; it is written again before PROCESS next reads it.
     */
    private void resetState() {
        stateMachine.setState(LayerState.SELECTED);
        pendingRequest = null;
        pendingResponse = null;
        maxResponseLength = -1;
    }

    /**
     * Unlike resetState, this keeps the buffers and maxResponseLength; each is written again
     * before a later state reads it.
     */
    @Override
    public void cleanUp() {
        logger.debug("ISO-7816-4 layer, performing full-stack cleanUp");
        lowerLayer.cleanUp();
        stateMachine.setState(LayerState.SELECTED);
    }

    @Override
    public byte[] processCommand(byte[] data) {
        byte[] output = getErrorStatus();

        // Each pass handles the current state. A SIMPLE_REQ that completes a request dispatches to
        // PROCESS and continues, so the same call forwards the request and returns its reply.
        out: while (true) {

            LayerState state = (LayerState) stateMachine.getState();

            try {
                // Classification runs in every state, so a malformed command is rejected even in
                // PROCESS or MULTI_SEND. In MULTI_SEND the command type is otherwise not checked.
                CommandType ct = classifyCommand(data);

                switch (state) {
                    case SELECTED: {
                        logger.info("ISO-7816-4 layer (SELECTED), treating data: " + ProtocolVersionParser.describe(data));
                        switch (ct) {
                            case SIMPLE_REQ: {
                                logger.info("ISO-7816-4 layer (SELECTED), got SIMPLE_REQ");
                                // Le is the last byte: Le 0xFF yields a limit of 196, and Le 0x10
                                // a limit of 16.
                                int le = (data[data.length - 1] & 0xff);
                                if (le < 1) throw new LayerException("Invalid Le size!");
                                maxResponseLength = le < 0xC4 ? le : 0xC4; // constrain Le to 196 bytes
                                requestData = extractPayload(data);
                                stateMachine.dispatch(LayerEvent.onSimpleReq);
                                // the complete request is processed in the next pass
                                continue out;
                            }
                            case GET_RESP: {
                                logger.info("ISO-7816-4 layer (SELECTED), got GET_RESP");
                                // A GET_RESP with nothing pending is an error and resets the
                                // layer.
                                throw new LayerException("Invalid command!");
                            }
                            case MULTI_REQ: {
                                logger.info("ISO-7816-4 layer (SELECTED), got MULTI_REQ");
                                int lc = (data[4] & 0xff);
                                if (lc < 1) throw new LayerException("Invalid Lc size!");
                                // The first chunk starts the buffer, and the reply is just 0x90
                                // 0x00.
                                pendingRequest = new byte[lc];
                                System.arraycopy(data, 5, pendingRequest, 0, lc);
                                output = getSuccessStatus();
                                stateMachine.dispatch(LayerEvent.onMultiReq);
                                break out;
                            }
                        }
                        break;
                    }
                    case PROCESS: {
                        logger.info("ISO-7816-4 layer (PROCESS), treating data: " + ProtocolVersionParser.describe(data));
                        byte[] response = lowerLayer.transceive(requestData);
                        // Worked case: with a limit of 196, a 500-byte reply returns 196 bytes
                        // plus 0x61 0xFF (304 pending, capped) and keeps 304 bytes in
                        // pendingResponse.
                        if (response.length > maxResponseLength) {
                            byte[] communicate = new byte[maxResponseLength];
                            System.arraycopy(response, 0, communicate, 0, maxResponseLength);
                            pendingResponse = new byte[response.length - maxResponseLength];
                            System.arraycopy(response, maxResponseLength, pendingResponse, 0, response.length - maxResponseLength);
                            output = appendMoreDataStatus(communicate, response.length - maxResponseLength);
                            stateMachine.dispatch(LayerEvent.onMultiRsp);
                        } else {
                            output = appendSuccessStatus(response);
                            stateMachine.dispatch(LayerEvent.onSimpleRsp);
                        }
                        logger.info("ISO-7816-4 layer (PROCESS), responding data: " + ProtocolVersionParser.describe(output));
                        break out;
                    }
                    case MULTI_RECV: {
                        logger.info("ISO-7816-4 layer (MULTI_RECV), treating data: " + ProtocolVersionParser.describe(data));
                        switch (ct) {
                            case MULTI_REQ: {
                                logger.info("ISO-7816-4 layer (MULTI_REQ), got MULTI_REQ");
                                int lc = (data[4] & 0xff);
                                if (lc < 1) throw new LayerException("Invalid Lc size!");
                                // Appends this chunk to the buffer, so 100 + 100 bytes give 200;
                                // the state stays MULTI_RECV.
                                byte[] tmpRequest = new byte[pendingRequest.length + lc];
                                System.arraycopy(pendingRequest, 0, tmpRequest, 0, pendingRequest.length);
                                System.arraycopy(data, 5, tmpRequest, pendingRequest.length, lc);
                                pendingRequest = tmpRequest;
                                output = getSuccessStatus();
                                break out;
                            }
                            case SIMPLE_REQ: {
                                logger.info("ISO-7816-4 layer (MULTI_WRITE), got MULTI_WRITE");
                                int lc = (data[4] & 0xff);
                                if (lc < 1) throw new LayerException("Invalid Lc size!");
                                int le = (data[data.length - 1] & 0xff);
                                if (le < 1) throw new LayerException("Invalid Le size!");
                                maxResponseLength = le < 0xC4 ? le : 0xC4; // constrain Le to 196 bytes
                                // The final chunk carries Le. The request is the buffer plus this
                                // chunk, so chunks of 100, 100 and 50 give a 250-byte requestData.
                                byte[] tmpRequest = new byte[pendingRequest.length + lc];
                                System.arraycopy(pendingRequest, 0, tmpRequest, 0, pendingRequest.length);
                                System.arraycopy(data, 5, tmpRequest, pendingRequest.length, lc);
                                requestData = tmpRequest;
                                pendingRequest = null;
                                stateMachine.dispatch(LayerEvent.onSimpleReq);
                                // the complete request is processed in the next pass
                                continue out;
                            }
                            case GET_RESP: {
                                logger.info("ISO-7816-4 layer (MULTI_RECV), got GET_RESP");
                                throw new LayerException("Invalid command!");
                            }
                        }
                        break;
                    }
                    case MULTI_SEND: {
                        logger.info("ISO-7816-4 layer (MULTI_SEND), treating data: " + ProtocolVersionParser.describe(data));
                        // Continuing the 500-byte case: the next call returns 196 bytes with 0x61
                        // 0x6C (108 left). The call after that returns the last 108 bytes with
                        // 0x90 0x00 and goes back to SELECTED. The limit stays the one from the
                        // original request; the Le in GET_RESP is not read.
                        if (pendingResponse.length > maxResponseLength) {
                            byte[] communicate = new byte[maxResponseLength];
                            System.arraycopy(pendingResponse, 0, communicate, 0, maxResponseLength);
                            byte[] toWrite = new byte[pendingResponse.length - maxResponseLength];
                            System.arraycopy(pendingResponse, maxResponseLength, toWrite, 0, pendingResponse.length - maxResponseLength);
                            output = appendMoreDataStatus(communicate, pendingResponse.length - maxResponseLength);
                            pendingResponse = toWrite;
                        } else {
                            output = appendSuccessStatus(pendingResponse);
                            stateMachine.dispatch(LayerEvent.onSimpleRsp);
                        }
                        logger.info("ISO-7816-4 layer (MULTI_SEND), responding data: " + ProtocolVersionParser.describe(output));
                        break out;
                    }
                }
                continue;
            } catch (LogicViolationException ex) {
                logger.warn("ISO-7816-4 layer, event logic violation: " + ex.getLocalizedMessage());
            } catch (LayerException ex) {
                logger.warn("ISO-7816-4 layer, runtime exception: " + ex.getLocalizedMessage());
            }

            // On error the lower layer is cleaned up and all buffered data is dropped, so the next
            // command must start a new exchange from SELECTED. The reply is 0x6F 0x00.
            lowerLayer.cleanUp();
            resetState();
            output = getErrorStatus();
            break;
        }

        return output;
    }

    /**
     * Delegates to lowerLayer only; this layer's own state is untouched.
     */
    @Override
    public void reset() {
        lowerLayer.reset();
    }

    @Override
    public void setMaxLength(int length) {
        lowerLayer.setMaxLength(length);
    }

    /**
     * The instance the transition graph drives; getState, setState and dispatch come from
     * ManagerState.
     */
    private class StateMachine extends ManagerState {
    }

}
