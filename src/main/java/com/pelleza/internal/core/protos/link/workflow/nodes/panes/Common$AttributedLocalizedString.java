package com.pelleza.internal.core.protos.link.workflow.nodes.panes;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

/** Lite message of the shared common.proto; its fields are not declared here, so they round-trip as unknown fields. */
public final class Common$AttributedLocalizedString extends GeneratedMessageLite<Common$AttributedLocalizedString, Common$AttributedLocalizedString.Builder> implements MessageLiteOrBuilder {
    private static final Common$AttributedLocalizedString DEFAULT_INSTANCE;
    private static volatile Parser<Common$AttributedLocalizedString> PARSER;

    public static final class Builder extends GeneratedMessageLite.Builder<Common$AttributedLocalizedString, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    private Common$AttributedLocalizedString() {
    }

    static {
        Common$AttributedLocalizedString message = new Common$AttributedLocalizedString();
        DEFAULT_INSTANCE = message;
        GeneratedMessageLite.registerDefaultInstance(Common$AttributedLocalizedString.class, message);
    }

    public static Builder newBuilder(Common$AttributedLocalizedString prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static Common$AttributedLocalizedString getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Common$AttributedLocalizedString();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<Common$AttributedLocalizedString> parser = PARSER;
                if (parser == null) {
                    synchronized (Common$AttributedLocalizedString.class) {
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
