package com.jalberio.im.component.utils;

/**
 * How a file travels, as TransferUtils picks it from the file's size and the download settings:
 * straight between the two devices, through the content network, or as a media light stream.
 */
public enum TRANSFER_TYPE {
    P2P,
    CDN,
    MLT
}
