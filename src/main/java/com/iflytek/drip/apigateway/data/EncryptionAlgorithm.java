/*
 * Body encryption choices for gateway requests: none, DES or XOR.
 */
package com.iflytek.drip.apigateway.data;

public enum EncryptionAlgorithm {
	NONE, DES, XOR
}
