/*
 * Two-way string encryption contract, implemented by CxStringEncoder with AES.
 */
package de.dalvorio.core.mese.security;

public interface ICxStringEncoder {

	String encrypt(String plain);

	String decrypt(String encrypted);
}
