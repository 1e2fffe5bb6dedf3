/*
 * Lists the six-character header tags that name each kind of segment.
 */
package de.dalvorio.ticketparser.cx918;

import lombok.Getter;

public enum Segments
{
    U_HEAD("U_HEAD"),
    _0080BL("0080BL"),
    _0080ID("0080ID"),
    _0080VU("0080VU"),
    _U_TLAY("U_TLAY"),
    _1180AI("1180AI"),
    _RAWJSN("RAWJSN");

    @Getter
    private final String headerTag;

    Segments(String headerTag)
    {
        this.headerTag = headerTag;
    }

}
