package com.iflytek.sparkchain.core.its;

/** SparkChain stand-in: the translation engine. */
public enum TransType {
    ITRANS,
    NIUTRANS
}
