/*
 * Declares one callback, with no arguments, for a tag delete click.
 */
package com.valralin.bxt.ui.widget.calendar.tagcontainer;

public interface TagContainerListener {
    public void onClickDelete();
}
