/*
 * Passed to PxViewListener.OnEventTransform together with an x and a y value.
 */
package com.pelronix.embedded;

/**
 * The kind of window transform a page asks for.
 */
public enum EPxTransformType {
    em_transform_move_by,
    em_transform_move_to,
    em_transform_size_by,
    em_transform_size_to,
    em_transform_scroll_by,
    em_transform_scroll_to
}
