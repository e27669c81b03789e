package com.jallevan.playreadydrm.ttml;

// Character content of an element information item.
class PCDATA
{
    protected String text;

    protected PCDATA(String text) {
        this.text = text;
    }
}
