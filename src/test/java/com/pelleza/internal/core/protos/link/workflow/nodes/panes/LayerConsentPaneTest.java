/*
 * Checks that the generated LayerConsentPane protobuf classes read and write wire bytes built by
 * hand with CodedOutputStream. The static helpers message and text turn a Fields lambda into a
 * byte array. The instance fields event and rendering use them to build one Rendering message that
 * the tests share. Tests parse those bytes, check accessors and oneof cases, and re-serialize to
 * confirm the bytes come back unchanged, including through length-delimited streams. A last test
 * checks that a truncated message fails to parse.
 */
package com.pelleza.internal.core.protos.link.workflow.nodes.panes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.junit.Test;

public class LayerConsentPaneTest {
    /**
     * Lets a lambda write any fields, with any numbers and in any order, so the tests can produce
     * wire bytes without the generated builders.
     */
    interface Fields {
        void write(CodedOutputStream out) throws IOException;
    }

    static byte[] message(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        fields.write(out);
        // CodedOutputStream buffers its writes, so without flush the byte array would come back
        // empty or short.
        out.flush();
        return bytes.toByteArray();
    }

    static byte[] text(String value) throws IOException {
        // Encodes a message whose only field is string field 1; every text in rendering, and the
        // expected primary-button bytes, take this shape.
        return message(out -> out.writeString(1, value));
    }

    private final byte[] event = text("consent_shown");
    /**
     * Fields are written in ascending order 1, 2, 4, 7 with field 3 left out, so a parsed copy
     * re-serializes to the same bytes and hasDisclaimerText is false; field 7 holds two field-1
     * entries, the first being event and the second a message with int32 field 2 set to 7.
     */
    private final byte[] rendering = message(out -> {
        out.writeByteArray(1, text("logo.png"));
        out.writeByteArray(2, text("We share your data"));
        out.writeByteArray(4, text("Agree"));
        out.writeByteArray(7, message(events -> {
            events.writeByteArray(1, event);
            events.writeByteArray(1, message(second -> second.writeInt32(2, 7)));
        }));
    });

    /**
     * Declares IOException because the field initializers call message, which throws it, and Java
     * requires checked exceptions from instance initializers to be declared on every constructor.
     */
    public LayerConsentPaneTest() throws IOException {
    }

    @Test
    public void buildsAPaneAndParsesItBackFromBytesAndADelimitedStream() throws IOException {
        LayerConsentPaneOuterClass$LayerConsentPane pane =
                LayerConsentPaneOuterClass$LayerConsentPane.newBuilder().mergeFrom(rendering).build();
        byte[] bytes = pane.toByteArray();
        assertArrayEquals(rendering, bytes);
        assertEquals(pane, LayerConsentPaneOuterClass$LayerConsentPane.parseFrom(ByteString.copyFrom(bytes)));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Each writeDelimitedTo puts a varint length before the message, so the two copies can be
        // read back one after the other from the same stream.
        pane.writeDelimitedTo(stream);
        pane.writeDelimitedTo(stream);
        ByteArrayInputStream input = new ByteArrayInputStream(stream.toByteArray());
        assertEquals(pane, LayerConsentPaneOuterClass$LayerConsentPane.parseDelimitedFrom(input));
        assertEquals(pane, LayerConsentPaneOuterClass$LayerConsentPane.parseDelimitedFrom(input));
        // Once the stream is used up, parseDelimitedFrom returns null instead of throwing.
        assertNull(LayerConsentPaneOuterClass$LayerConsentPane.parseDelimitedFrom(input));
    }

    @Test
    public void readsTheActionsOneof() throws IOException {
        LayerConsentPaneOuterClass$LayerConsentPane.Actions continued =
                LayerConsentPaneOuterClass$LayerConsentPane.Actions.parseFrom(message(out -> out.writeByteArray(1, new byte[0])));
        assertEquals(LayerConsentPaneOuterClass$LayerConsentPane.Actions.ActionCase.CONTINUE, continued.getActionCase());
        assertTrue(continued.hasContinue());
        assertFalse(continued.hasExit());

        // the last member of a oneof on the wire wins
        LayerConsentPaneOuterClass$LayerConsentPane.Actions exited =
                LayerConsentPaneOuterClass$LayerConsentPane.Actions.parseFrom(message(out -> {
                    out.writeByteArray(1, new byte[0]);
                    out.writeByteArray(2, new byte[0]);
                }));
        assertEquals(LayerConsentPaneOuterClass$LayerConsentPane.Actions.ActionCase.EXIT, exited.getActionCase());
        assertFalse(exited.hasContinue());

        LayerConsentPaneOuterClass$LayerConsentPane.Actions none =
                LayerConsentPaneOuterClass$LayerConsentPane.Actions.parseFrom(new byte[0]);
        assertEquals(LayerConsentPaneOuterClass$LayerConsentPane.Actions.ActionCase.ACTION_NOT_SET, none.getActionCase());
        // With no case set, getContinue returns the default instance rather than null.
        assertEquals(LayerConsentPaneOuterClass$LayerConsentPane.Actions.ContinueAction.getDefaultInstance(), none.getContinue());
    }

    @Test
    public void readsARenderingWithItsEventsAndKeepsTheCommonMessagesByteForByte() throws IOException {
        LayerConsentPaneOuterClass$LayerConsentPane.Rendering parsed =
                LayerConsentPaneOuterClass$LayerConsentPane.Rendering.parseFrom(rendering);
        assertTrue(parsed.hasClientLogo());
        assertTrue(parsed.hasContent());
        assertFalse(parsed.hasDisclaimerText());
        assertEquals(Common$AttributedLocalizedString.getDefaultInstance(), parsed.getDisclaimerText());
        assertTrue(parsed.hasPrimaryButton());
        assertEquals(2, parsed.getEvents().getOnAppearCount());
        assertArrayEquals(event, parsed.getEvents().getOnAppear(0).toByteArray());
        assertArrayEquals(text("Agree"), parsed.getPrimaryButton().toByteArray());
        assertArrayEquals(rendering, parsed.toByteArray());
    }

    @Test(expected = InvalidProtocolBufferException.class)
    public void malformedBytesAreRefused() throws IOException {
        // field 1, length-delimited, claims 10 bytes where only 1 follows
        LayerConsentPaneOuterClass$LayerConsentPane.Rendering.parseFrom(new byte[] {0x0a, 0x0a, 0x01});
    }
}
