/*
 * Holds a scanned ticket's decoded fields for Gson. The private fields of the ticket and of VDV
 * get Lombok setters, while the other nested types expose public fields, and Station.from builds a
 * station in one call.
 */
package de.dalvorio.mQuestSurvey.modules.aztec;

import java.util.Map;

import lombok.Setter;

/** A scanned ticket as stored in a response: its fields are the JSON keys (Gson). */
@Setter
public class AztecTicket {

	private String type;
	private VDV[] vdvTickets;
	private EFS[] efs;
	private TicketType ticketType;
	private String ticketClass;
	private Map<String, Integer> bahnCards;
	private String personCount;
	private Trip trip;
	private String priceCategory;
	private String productType;
	private String tlayStandard;
	private TlayField[] tlayFields;

	/**
	 * Lombok generates a setter for each private field here; no getters are declared.
	 */
	@Setter
	public static class VDV {
		private String produktId;
		private String orgIdPV;
		private String orgIdKVP;
		private String ticketNummer;
		private String gueltigAb;
		private String gueltigBis;
		private String preis;
		private String efmPreisStufe;
		private String[] flaechenIds;
		private String typDefinition;
		private String flaechePvOrgId;
		private String raumNummer;
	}

	public static class EFS {
		/**
		 * The names start with capitals, so under Gson's default naming they match JSON keys of
		 * exactly that spelling.
		 */
		public String Product, PVOrgID, FlaechenID, KVPOrgID, Preis, GueltigAb, GueltigBis;
	}

	public static class TicketType {
		public String id, name;
	}

	public static class Trip {
		public Station from, to, backFrom, backTo;
		public String via, type, typeId;
	}

	public static class Station {
		public int id;
		public String name;

		/**
		 * Sets both fields on a new station, e.g. from(12, "Main") gives id 12 and name "Main".
		 */
		public static Station from(int stationId, String name) {
			Station station = new Station();
			station.id = stationId;
			station.name = name;
			return station;
		}
	}

	public static class TlayField {
		public String text;
		public int line, column, width, height, formatting;
	}
}
