/*
 * Parses a VU segment from a character stream. A 2-character version and a 4-digit length are read
 * as text, then that many characters are turned into bytes and read as big-endian fixed-width
 * integers. The block holds the terminal id, SAM id, person count and a count-prefixed list of
 * VU_EFS entries. Builder fills the objects through package-private setters, so outside the
 * package they are read-only.
 */
package de.dalvorio.ticketparser.cx918;

import de.dalvorio.ticketparser.util.ByteUtils;
import de.dalvorio.ticketparser.util.DateTimeCompact;
import de.dalvorio.ticketparser.util.StringUtils;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * VUSegment-Struktur
 */
public class VUSegment {
	
	private String version;
	private int personCount;
	private int samID;
	private int terminalId;
	private List<VU_EFS> efsList;
	
	void setVersion(String version) {
		this.version = version;
	}

	void setPersonCount(int personCount) {
		this.personCount = personCount;
	}

	void setSamID(int samID) {
		this.samID = samID;
	}

	void setTerminalId(int terminalId) {
		this.terminalId = terminalId;
	}

	void setEfsList(List<VU_EFS> efsList) {
		this.efsList = efsList;
	}
	
	public String getVersion() {
		return version;
	}
	
	public int getPersonCount() {
		return personCount;
	}
	
	public int getSamID() {
		return samID;
	}
	
	public int getTerminalId() {
		return terminalId;
	}

	public List<VU_EFS> getEfsList() {
		return efsList;
	}

	static class Builder {
		static VUSegment parseVUSegment(StringReader stringData) throws IOException {		
		
			VUSegment result = new VUSegment();			
			
			result.setVersion(StringUtils.getString(stringData, 2));			
			
			//get the length
			int vuLength = StringUtils.getInteger(stringData, 4);
			// The length keeps only the digit and dot characters of its 4 characters, and yields 0
			// when none are left; for example "0042" reads 42 characters.
			char[] vuData = new char[vuLength];
			stringData.read(vuData);
			// ISO-8859-1 encodes each char as one byte, so the block's length in chars equals
			// its length in bytes.
			ByteBuffer byteData = ByteBuffer.wrap(new String(vuData).getBytes(StandardCharsets.ISO_8859_1));
			
			// Each ByteUtils.getInteger call advances the buffer, so these reads must keep this
			// exact byte order; for example bytes 0x01 0x2C give terminal id 300. A block too
			// short for the reads makes ByteBuffer.get throw BufferUnderflowException.
			result.setTerminalId(ByteUtils.getInteger(byteData, 2));
			result.setSamID(ByteUtils.getInteger(byteData, 3));
			result.setPersonCount(ByteUtils.getInteger(byteData, 1));
			
			// One byte, so 0 to 255 entries; 0 leaves an empty list.
			int efsCount = ByteUtils.getInteger(byteData, 1);				
			List<VU_EFS> efsList = new ArrayList<VUSegment.VU_EFS>();
			
			for (int i = 0; i < efsCount; i++) {
				
				VU_EFS efs = new VU_EFS();
				efs.setBerechtigungNr(ByteUtils.getInteger(byteData, 4));
				efs.setKVPOrgID(ByteUtils.getInteger(byteData, 2));
				efs.setProductNr(ByteUtils.getInteger(byteData, 2));
				efs.setPVOrgID(ByteUtils.getInteger(byteData, 2));						
				// Each compact date-time takes 4 bytes: 2 for the date and 2 for the time.
				efs.setValidFrom(DateTimeCompact.getDateTimeCompact(byteData));
				efs.setValidTo(DateTimeCompact.getDateTimeCompact(byteData));							
				efs.setPrice(ByteUtils.getInteger(byteData, 3));
				efs.setSamSeqNo(ByteUtils.getInteger(byteData, 4));
				
				// ein Byte wird übersprungen
				ByteUtils.getInteger(byteData, 1);
				// For any tag other than 220, no more bytes are read for this entry, so the next
				// entry starts right after the tag. Type, orgId and stationID then stay 0.
				int tag = ByteUtils.getInteger(byteData, 1);//tag muss 220 sein
				
				if (tag == 220) {					
					int tagLength = ByteUtils.getInteger(byteData, 1);
					efs.setType(ByteUtils.getInteger(byteData, 1));
					efs.setOrgId(ByteUtils.getInteger(byteData, 2));
					// tagLength counts type (1 byte) plus orgId (2 bytes) plus the station bytes.
					// For example, tagLength 5 reads a 2-byte station id, and tagLength 3 reads no
					// bytes, giving 0.
					efs.setStationID(ByteUtils.getInteger(byteData, tagLength-3));
				}
				
				efsList.add(efs);
				
			}		
			
			result.setEfsList(efsList);
			
			return result;
		}
	}
	
	public static class VU_EFS {
		
		private int berechtigungNr;
		private int KVPOrgID;
		private int productNr;
		private int PVOrgID;
		private Date validFrom;
		private Date validTo;
		private int price;
		private int samSeqNo;
		
		/**
		 * Type, orgId and stationID are set only from a tag-220 block; otherwise they keep their
		 * default 0.
		 */
		private int type;
		private int orgId;
		private int stationID;	
		
		void setBerechtigungNr(int berechtigungNr) {
			this.berechtigungNr = berechtigungNr;
		}
		void setKVPOrgID(int kVPOrgID) {
			KVPOrgID = kVPOrgID;
		}
		void setProductNr(int productNr) {
			this.productNr = productNr;
		}
		void setPVOrgID(int pVOrgID) {
			PVOrgID = pVOrgID;
		}
		void setValidFrom(Date validFrom) {
			this.validFrom = validFrom;
		}
		void setValidTo(Date validTo) {
			this.validTo = validTo;
		}
		void setPrice(int price) {
			this.price = price;
		}
		void setSamSeqNo(int samSeqNo) {
			this.samSeqNo = samSeqNo;
		}
		public void setType(int type) {
			this.type = type;
		}
		void setOrgId(int orgId) {
			this.orgId = orgId;
		}
		void setStationID(int stationID) {
			this.stationID = stationID;
		}
		
		public int getBerechtigungNr() {
			return berechtigungNr;
		}
		public int getKVPOrgID() {
			return KVPOrgID;
		}
		public int getProductNr() {
			return productNr;
		}
		public int getPVOrgID() {
			return PVOrgID;
		}
		public Date getValidFrom() {
			return validFrom;
		}
		public Date getValidTo() {
			return validTo;
		}
		public int getPrice() {
			return price;
		}
		public int getSamSeqNo() {
			return samSeqNo;
		}
		
		public int getType() {
			return type;
		}
		public int getOrgId() {
			return orgId;
		}
		public int getStationID() {
			return stationID;
		}
		
	}
}
