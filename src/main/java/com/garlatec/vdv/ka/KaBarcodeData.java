/*
 * Splits one decoded permission record into fixed-width fields and two embedded TLV structures,
 * then extracts price, price level and area data from the 0x85 structure.
 * Builder.parseKaBarcodeData walks the input with a running cursor, so each field's offset depends
 * on the widths and TLV lengths before it, while kennung and version are cut from the end of the
 * input instead. The object keeps the raw slices and decodes most of them only when a getter is
 * called, so getters such as getBerechtigungId reread the stored bytes on every call.
 */
package com.garlatec.vdv.ka;

import com.garlatec.datatypes.Bytes;
import com.garlatec.datatypes.TlvStructure;
import com.garlatec.vdv.ka.datatypes.BerechtigungId;
import com.garlatec.vdv.ka.datatypes.DateTimeCompact;
import com.garlatec.vdv.ka.datatypes.EAV;
import com.garlatec.vdv.ka.datatypes.LogTerminalId;
import com.garlatec.vdv.ka.datatypes.LogTransaktionsOrtId;
import com.garlatec.vdv.ka.datatypes.ProdProduktId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KaBarcodeData {
		
	private Bytes berechtigungId;	// Mandantung, PV, ProdId der Berechtigung
	private Bytes prodProduktId;	// Hier PV-Organisation (OrgId) und Produktnr (ProdNr)
	private Bytes berGueltigkeitsbeginn;
	private Bytes berGueltigkeitsende;

	/**
	 * Whole TLV including tag and length fields as cut by the parser; the int fields further down
	 * are taken from its 0xDA and 0xDC children.
	 */
	private Bytes kaStructure85;
	private Bytes logTransaktionsOperatorId;
	private Bytes logTerminalId;
	private Bytes logTransaktionsZeitpunkt;
	private Bytes logTransaktionsOrtId;

	private Bytes kaStructure8A;
	private Bytes berProdLogSAMSeqNummer;
	private Bytes versionMkpvNmMac;
	private Bytes samSequenznummer;
	private Bytes samIdSamNummer;
	private Bytes kennung;
	private Bytes version;
	
	// aus structure85 (Tag 0xDA und 0xDC) gelesen
	private int preis;
	private int efmPreisstufe;
	private int orgIdFlaechenPv;
	private byte typDefinition;
	/**
	 * Replaced by the list passed to the private constructor, so this initial empty list is never
	 * the one kept.
	 */
	private List<Integer> listeFlaechenIds = new ArrayList<Integer>();
	private int starthaltestelleNummer;
	private int raumNummer;	// = Tarifnr
	
	/**
	 * Private: objects come only from Builder.parseKaBarcodeData, which passes every slice already
	 * cut to its width.
	 */
	private KaBarcodeData(Bytes berechtigungId, Bytes prodProduktId, Bytes berGueltigkeitsbeginn, Bytes berGueltigkeitsende,
			Bytes kaStructure85, Bytes logTransaktionsOperatorId, Bytes logTerminalId, Bytes logTransaktionsZeitpunkt, Bytes logTransaktionsOrtId,	
			Bytes kaStructure8A, Bytes berProdLogSAMSeqNummer, Bytes versionMkpvNmMac, Bytes samSequenznummer, Bytes samIdSamNummer, Bytes kennung, Bytes version,
			int preis, int efmPreisstufe, int orgIdFlaechenPv, byte typDefinition, List<Integer> listeFlaechenIds,	int starthaltestelleNummer, int raumNummer)
	{
		this.berechtigungId = berechtigungId;
		this.prodProduktId = prodProduktId;
		this.berGueltigkeitsbeginn = berGueltigkeitsbeginn;
		this.berGueltigkeitsende = berGueltigkeitsende;
		this.kaStructure85 = kaStructure85;
		this.logTransaktionsOperatorId = logTransaktionsOperatorId;
		this.logTerminalId = logTerminalId;
		this.logTransaktionsZeitpunkt = logTransaktionsZeitpunkt;
		this.logTransaktionsOrtId = logTransaktionsOrtId;
		this.kaStructure8A = kaStructure8A;
		this.berProdLogSAMSeqNummer = berProdLogSAMSeqNummer;
		this.versionMkpvNmMac = versionMkpvNmMac;
		this.samSequenznummer = samSequenznummer;
		this.samIdSamNummer = samIdSamNummer;
		this.kennung = kennung;
		this.version = version;
		this.preis = preis;
		this.efmPreisstufe = efmPreisstufe;
		this.orgIdFlaechenPv = orgIdFlaechenPv;
		this.typDefinition = typDefinition;		
		this.listeFlaechenIds = listeFlaechenIds;
		this.starthaltestelleNummer = starthaltestelleNummer;
		this.raumNummer = raumNummer;
	}
	
	public BerechtigungId getBerechtigungId() { 
		// The six stored bytes are split as the first four and the last two.
		return new BerechtigungId(
				new Bytes(berechtigungId, 0, 4).getInt(false),
				new Bytes(berechtigungId, 4, 2).getInt(false));		
	}
	
	public ProdProduktId getProdProduktId() {
		// Four bytes split two and two; the second value is the product number that getEAV uses.
		return new ProdProduktId(
				new Bytes(prodProduktId, 0, 2).getInt(false),
				new Bytes(prodProduktId, 2, 2).getInt(false));		
	}
	
	public Date getBerGueltigkeitsbeginn() { return new DateTimeCompact(berGueltigkeitsbeginn, 0).getDate(); }
	public Date getBerGueltigkeitsende() { return new DateTimeCompact(berGueltigkeitsende, 0).getDate();	}

	public int getLogTransaktionsOperatorId() { return new Bytes(logTransaktionsOperatorId, 0, 2).getInt(false); }
	
	public LogTerminalId getLogTerminalId() {
		// Five bytes split as three and two.
		return new LogTerminalId(
				new Bytes(logTerminalId, 0, 3).getInt(false),
				new Bytes(logTerminalId, 3, 2).getInt(false));		
	}
		
	public Date getLogTransaktionsZeitpunkt() { return new DateTimeCompact(logTransaktionsZeitpunkt, 0).getDate(); }
	
	public LogTransaktionsOrtId getLogTransaktionsOrtId() {
		// Six bytes split as one, three and two.
		return new LogTransaktionsOrtId(
				new Bytes(logTransaktionsOrtId, 0, 1).getInt(false),
				new Bytes(logTransaktionsOrtId, 1, 3).getInt(false),
				new Bytes(logTransaktionsOrtId, 4, 2).getInt(false));		
	}
	
	public int getPreis() { return preis; }
	public int getEfmPreisstufe() { return efmPreisstufe; }
	public int getOrgIdFlaechenPv()	{ return orgIdFlaechenPv; }
	public byte getTypDefinition() { return typDefinition; }	
	public List<Integer> getListeFlaechenIds() { return listeFlaechenIds; }	
	/**
	 * Combines raumNummer from the 0xDC data, the product number from prodProduktId and the price
	 * level from 0xDA; the int parts stay 0 when those tags were absent.
	 */
	public EAV getEAV() { return new EAV(raumNummer, getProdProduktId().getProduktNr(), efmPreisstufe); }
	
	public static class Builder {
				
		public static KaBarcodeData parseKaBarcodeData(Bytes kaBarcodeData) {
			// Filled only from tag 0xDC and handed to the new object as is.
			List<Integer> listeFlaechenIds = new ArrayList<Integer>(); // M, ID der Flächen, in der die Berechtigung gilt			
			
			int cursor = 0;
			// Fixed head of 6+4+4+4 = 18 bytes, so the 0x85 structure always starts at offset 18.
			Bytes berechtigungId = new Bytes(kaBarcodeData, cursor, 6); cursor += 6;
			Bytes prodProduktId = new Bytes(kaBarcodeData, cursor, 4); cursor += 4;
			Bytes berGueltigkeitsbeginn = new Bytes(kaBarcodeData, cursor, 4); cursor += 4;
			Bytes berGueltigkeitsende = new Bytes(kaBarcodeData, cursor, 4); cursor += 4;
			// The 0x85 structure has variable length, so every offset after it moves with it.
			int kaStructure85Length = new TlvStructure(kaBarcodeData, cursor).getTlvStructureLength(); // laenge mit tag-, laengen- und daten-feld
			Bytes kaStructure85 = new Bytes(kaBarcodeData, cursor, kaStructure85Length); cursor += kaStructure85.length();
			// After 0x85 come 2+5+4+6 = 17 fixed bytes, then the variable 0x8A structure, then
			// 4+1+4+3 = 12 more.
			Bytes logTransaktionsOperatorId = new Bytes(kaBarcodeData, cursor, 2); cursor += 2;
			Bytes logTerminalId = new Bytes(kaBarcodeData, cursor, 5); cursor += 5;
			Bytes logTransaktionsZeitpunkt = new Bytes(kaBarcodeData, cursor, 4); cursor += 4;
			Bytes logTransaktionsOrtId = new Bytes(kaBarcodeData, cursor, 6); cursor += 6;
			int kaStructure8ALength = new TlvStructure(kaBarcodeData, cursor).getTlvStructureLength(); // laenge mit tag-, laengen- und daten-feld
			Bytes kaStructure8A = new Bytes(kaBarcodeData, cursor, kaStructure8ALength); cursor += kaStructure8A.length();
			Bytes berProdLogSAMSeqNummer = new Bytes(kaBarcodeData, cursor, 4); cursor += 4;
			Bytes versionMkpvNmMac = new Bytes(kaBarcodeData, cursor, 1); cursor += 1;
			Bytes samSequenznummer = new Bytes(kaBarcodeData, cursor, 4); cursor += 4;
			Bytes samIdSamNummer = new Bytes(kaBarcodeData, cursor, 3); cursor += 3;
			
			// Taken relative to the end rather than the cursor, so bytes between samIdSamNummer
			// and the tail are not read.
			Bytes kennung = new Bytes(kaBarcodeData, kaBarcodeData.length() - 5, 3); // length: abzgl. kennung=3 und version=2 Bytes
			Bytes version = kaBarcodeData.getLastTwoBytesFromTail();

			// aus der typ-definition (Tag 0xDC in structure85) folgt, welche parameter enthalten sind
	    	
	    	int preis = 0;
	    	int efmPreisstufe = 0;
	    	int orgIdFlaechenPv = 0;
	    	byte typDefinition = 0;
	    	int starthaltestelleNummer = 0;
	    	int raumNummer = 0;
	    	
	    	TlvStructure structure85 = new TlvStructure(kaStructure85, 0);
	    	if (structure85.hasSubStructures()) {	    		
		    	TlvStructure k = structure85.getSubStructure(0xDA);
		    	if (k != null) {
		    		// Price is the three value bytes at offsets 8 to 10; the level is byte 13
		    		// masked with 0xFF so it lands in 0..255.
		    		preis = new Bytes(k.getValueBytes(), 8, 3).toInteger(false);
		    		efmPreisstufe = k.getValueBytes().byteAt(13) & 0xFF;
		    	}
		    	
		    	k = structure85.getSubStructure(0xDC);
		    	if (k != null) {
		    		Bytes t = k.getValueBytes();
		    		typDefinition = t.byteAt(0);	   
		    		// The type minus one selects the field widths. Example: 0x03 gives 2, bit 2 is
		    		// set, so room and zone numbers are 2 bytes; 0x01 gives 0 and 3-byte numbers.
		    		int typDefinitionLowNibble = typDefinition - 0x01;
		    		int laengeNrStarthaltestelle, laengeNrRaum, laengeIdZone;
		    		
		    		laengeNrRaum = (typDefinitionLowNibble & 2) == 2 ? 2 : 3;
		    		// Big-endian from bytes 1 and 2, e.g. 0x01 0x2C gives 300; the variable fields
		    		// start at offset 3.
		    		orgIdFlaechenPv = (t.byteAt(1) & 0xFF) * 256 + (t.byteAt(2) & 0xFF);
		    		laengeIdZone = laengeNrRaum;
		    		laengeNrStarthaltestelle = 0;
		    		
		    		int cursor2 = 3;
		    		// The start stop is read when bit 16 of the decremented type is set (0x11
		    		// gives 0x10) or the type is 0x29 to 0x2C; it uses the room width.
		    		if ((typDefinitionLowNibble & 16) == 16 ||
		    			typDefinition == 0x29 || typDefinition == 0x2A || typDefinition == 0x2B || typDefinition == 0x2C)
		    		{
		    			laengeNrStarthaltestelle = laengeNrRaum;
		    			starthaltestelleNummer = Bytes.GetIntFromByte(t.getByteArray(), cursor2, laengeNrStarthaltestelle, false);		    			
		    			cursor2 += laengeNrStarthaltestelle;
		    		}
		    				    		
		    		// The room number is read only when bits 8 and 32 (mask 40) of the decremented
		    		// type are clear; for 0x29, 0x28 & 40 = 40, so it stays 0.
		    		if ((typDefinitionLowNibble & 40) == 0) {
		    			raumNummer = Bytes.GetIntFromByte(t.getByteArray(), cursor2, laengeNrRaum, false);
			    		cursor2 += laengeNrRaum;
		    		}		    		
		    		
		    		// The remaining bytes are read as whole zone ids and a shorter tail is
		    		// ignored. Example: length 11, width 2, start 3 gives ids at 3, 5, 7 and 9,
		    		// and the loop stops at 11.
		    		while (cursor2 <= t.length() - laengeIdZone) {
		    			listeFlaechenIds.add(Bytes.GetIntFromByte(t.getByteArray(), cursor2, laengeIdZone, false));
			    		cursor2 += laengeIdZone;
		    		}
		    	}	    		
	    	}
	    		    	
			return new KaBarcodeData(
					berechtigungId, prodProduktId, berGueltigkeitsbeginn, berGueltigkeitsende, kaStructure85,
					logTransaktionsOperatorId, logTerminalId, logTransaktionsZeitpunkt, logTransaktionsOrtId,
					kaStructure8A,
					berProdLogSAMSeqNummer, versionMkpvNmMac, samSequenznummer, samIdSamNummer, kennung, version,
					preis, efmPreisstufe, orgIdFlaechenPv, typDefinition, listeFlaechenIds, starthaltestelleNummer, raumNummer);
		}
	}
}
