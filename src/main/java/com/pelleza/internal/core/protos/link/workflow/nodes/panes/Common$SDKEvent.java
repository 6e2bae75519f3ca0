package com.pelleza.internal.core.protos.link.workflow.nodes.panes;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/** Lite message of the shared common.proto; its fields are not declared here, so they round-trip as unknown fields. */
public final class Common$SDKEvent extends GeneratedMessageLite<Common$SDKEvent, Common$SDKEvent.Builder> implements SDKEventOrBuilder {
    private static final Common$SDKEvent DEFAULT_INSTANCE;
    private static volatile Parser<Common$SDKEvent> PARSER;

    public static final class Builder extends GeneratedMessageLite.Builder<Common$SDKEvent, Builder> implements SDKEventOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    private Common$SDKEvent() {
    }

    static {
        Common$SDKEvent message = new Common$SDKEvent();
        DEFAULT_INSTANCE = message;
        GeneratedMessageLite.registerDefaultInstance(Common$SDKEvent.class, message);
    }

    public static Builder newBuilder(Common$SDKEvent prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Common$SDKEvent getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Common$SDKEvent();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Common$SDKEvent> parser = PARSER;
                if (parser == null) {
                    synchronized (Common$SDKEvent.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
