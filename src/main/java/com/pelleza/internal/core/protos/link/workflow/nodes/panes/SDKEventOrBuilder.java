/*
 * Read interface shared by the SDK event message and its builder; it adds no accessors.
 */
package com.pelleza.internal.core.protos.link.workflow.nodes.panes;

import com.google.protobuf.MessageLiteOrBuilder;

public interface SDKEventOrBuilder extends MessageLiteOrBuilder {
}
