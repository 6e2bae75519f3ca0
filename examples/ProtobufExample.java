/*
 * Hand-encodes a consent pane's rendering and actions in protobuf wire format, passes the bytes
 * through the generated message classes and prints what those classes read back. Each nested
 * message (a text, the events list, the action) is built in its own buffer and then embedded as a
 * length-delimited field of its parent. That is why each CodedOutputStream is flushed before its
 * buffer's bytes are taken. read() decodes the text messages straight from their serialized bytes.
 */
package examples;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.pelleza.internal.core.protos.link.workflow.nodes.panes.LayerConsentPaneOuterClass$LayerConsentPane;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a LayerConsentPane rendering and action from its arguments, writes them, parses them back and prints
 * what it read. Arguments: continue|exit|none, logo, content, disclaimer, button, then any onAppear event names.
 */
public final class ProtobufExample {
    public static void main(String[] args) throws IOException {
        if (args.length < 5) {
            System.err.println("usage: continue|exit|none <logo> <content> <disclaimer> <button> [event...]");
            System.exit(2);
        }
        ByteArrayOutputStream action = new ByteArrayOutputStream();
        CodedOutputStream actionOut = CodedOutputStream.newInstance(action);
        // Any choice but "none" writes one empty embedded message: field 2 for "exit" and field 1
        // for anything else, so a misspelt choice counts as continue. With "none" the action stays
        // unset.
        if (!args[0].equals("none")) {
            actionOut.writeByteArray(args[0].equals("exit") ? 2 : 1, new byte[0]);
        }
        actionOut.flush();

        ByteArrayOutputStream events = new ByteArrayOutputStream();
        CodedOutputStream eventsOut = CodedOutputStream.newInstance(events);
        for (int i = 5; i < args.length; i++) {
            eventsOut.writeByteArray(1, text(args[i]));
        }
        eventsOut.flush();
        ByteArrayOutputStream rendering = new ByteArrayOutputStream();
        CodedOutputStream renderingOut = CodedOutputStream.newInstance(rendering);
        // Fields 1 to 4 take args[1] to args[4] in order. Field 7 embeds the events buffer even
        // when no events were given.
        for (int field = 1; field <= 4; field++) {
            renderingOut.writeByteArray(field, text(args[field]));
        }
        renderingOut.writeByteArray(7, events.toByteArray());
        renderingOut.flush();

        // Parsing and then re-serializing makes the printed sizes those of the generated classes,
        // not of the hand-written buffers.
        byte[] written = LayerConsentPaneOuterClass$LayerConsentPane.Rendering.newBuilder()
                .mergeFrom(rendering.toByteArray()).build().toByteArray();
        byte[] writtenAction = LayerConsentPaneOuterClass$LayerConsentPane.Actions.newBuilder()
                .mergeFrom(action.toByteArray()).build().toByteArray();
        System.out.println("wrote " + written.length + " + " + writtenAction.length + " bytes");

        LayerConsentPaneOuterClass$LayerConsentPane.Rendering read = LayerConsentPaneOuterClass$LayerConsentPane.Rendering.parseFrom(written);
        System.out.println("action: " + LayerConsentPaneOuterClass$LayerConsentPane.Actions.parseFrom(writtenAction).getActionCase());
        System.out.println("clientLogo: " + read(read.getClientLogo()));
        System.out.println("content: " + read(read.getContent()));
        System.out.println("disclaimerText: " + read(read.getDisclaimerText()));
        System.out.println("primaryButton: " + read(read.getPrimaryButton()));
        List<String> onAppear = new ArrayList<>();
        read.getEvents().getOnAppearList().forEach(event -> onAppear.add(read(event)));
        System.out.println("events.onAppear: " + onAppear);
    }

    /**
     * Wraps the value as field 1 of a message: "abc" becomes 0x0A, 0x03 and then the three
     * characters.
     */
    private static byte[] text(String value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(1, value);
        out.flush();
        return bytes.toByteArray();
    }

    /** The common messages keep their fields as unknown fields: field 1 holds the text this example wrote. */
    private static String read(MessageLite message) {
        try {
            CodedInputStream in = CodedInputStream.newInstance(message.toByteArray());
            // Only the first field is read, and its number is not checked. An empty message yields
            // tag 0 and so the empty string.
            return in.readTag() == 0 ? "" : in.readString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
