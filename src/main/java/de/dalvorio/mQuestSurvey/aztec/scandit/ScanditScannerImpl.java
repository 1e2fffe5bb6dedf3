/*
 * Implements AztecScanner with Scandit for capture and the ticket parser library for decoding.
 * setup stores a licence key, canScan checks that one is present, and getScannerActivityClass
 * names the activity that returns raw Aztec bytes. parseAztecData turns those bytes into an
 * AztecTicket chosen by ticket type. UIC tickets get EFS entries, TLAY layout fields and BL
 * segment data; VDV tickets get one entry per contained VDV ticket. Tickets pass between calls as
 * JSON through the two Gson methods, and missing values mostly become empty strings.
 */
package de.dalvorio.mQuestSurvey.aztec.scandit;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.garlatec.vdv.ka.datatypes.BerechtigungId;
import com.garlatec.vdv.ka.datatypes.EAV;
import com.garlatec.vdv.ka.datatypes.ProdProduktId;
import com.scandit.barcodepicker.ScanditLicense;

import de.dalvorio.mQuestSurvey.modules.aztec.AztecScanner;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecScannerException;
import de.dalvorio.mQuestSurvey.modules.aztec.AztecTicket;
import de.dalvorio.ticketparser.Ticket;
import de.dalvorio.ticketparser.TicketParser;
import de.dalvorio.ticketparser.TicketType;
import de.dalvorio.ticketparser.cx918.BLInterpreter;
import de.dalvorio.ticketparser.cx918.TLAYSegment;
import de.dalvorio.ticketparser.cx918.UICTicket;
import de.dalvorio.ticketparser.cx918.VUSegment;
import de.dalvorio.ticketparser.vdv.VDVTicket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanditScannerImpl implements AztecScanner {

    @Override
    public boolean canScan() throws AztecScannerException {
        // canScan never returns false: a null or empty key throws with code 1001, and any other
        // key returns true.
        String appKey = ScanditLicense.getAppKey();
        if (TextUtils.isEmpty(appKey))
            throw new AztecScannerException("Scandit licence not available", 1001);
        return true;
    }

    @Override
    public void setup(HashMap<String, String> extras) {
        // A missing "licence_key" entry leaves whatever key was set before unchanged.
        String key = extras.get("licence_key");
        if (key != null)
            ScanditLicense.setAppKey(key);
    }

    @Override
    public Class<? extends Activity> getScannerActivityClass() {
        return AztecScannerActivity.class;
    }

    @Override
    public AztecTicket ticketFromResponseString(String ticketString) {
        // A null or empty string gives null, which pairs with responseStringFromTicket turning a
        // null ticket into "".
        if (TextUtils.isEmpty(ticketString))
            return null;

        Gson gson = new Gson();
        return gson.fromJson(ticketString, AztecTicket.class);
    }

    @Override
    public String responseStringFromTicket(AztecTicket aztecTicket) {
        if (aztecTicket != null) {
            Gson gson = new Gson();
            return gson.toJson(aztecTicket);
        } else {
            return "";
        }
    }

    @Override
    public AztecTicket parseAztecData(byte[] aztecData, Context ctx) {
        AztecTicket ret = null;
        // Any Throwable from parsing or mapping is caught and logged under tag "CX", so callers
        // get null instead of an exception and must check for it.
        try {
            Ticket ticket = TicketParser.parseTicket(aztecData, false);
            if (ticket.getType() == TicketType.UIC) {
                ret = mapUicTicket(ticket);
            } else if (ticket.getType() == TicketType.VDV) {
                ret = mapVDVTickets(ticket);
            } else {
                // Ticket types other than UIC and VDV yield a ticket carrying only the type "N/A".
                ret = new AztecTicket();
                ret.setType("N/A");
            }
        } catch (Throwable t) {
            Log.e("CX", "Error parsing ticket: " + t.getMessage());
        }

        return ret;
    }

    private AztecTicket mapVDVTickets(Ticket ticket) {
        // Builds one AztecTicket.VDV per parsed VDV ticket, in parser order, and always sets an
        // array, which is empty when there are none.
        AztecTicket ret = new AztecTicket();
        ret.setType("VDV");

        List<AztecTicket.VDV> vdvTickets = new ArrayList<>();
        for (VDVTicket vdvTicket: ticket.getVdvTickets()) {
            AztecTicket.VDV vdv = new AztecTicket.VDV();

            // produkt id
            ProdProduktId prodProduktId = vdvTicket.getProdProduktId();
            String str = "";
            // Without a product id, both the product number and the product org become empty
            // strings.
            if(prodProduktId != null) {
                str = String.valueOf(prodProduktId.getProduktNr());
            }
            vdv.setProduktId(str);

            // produkt org
            str = prodProduktId != null ? String.valueOf(prodProduktId.getOrgId()) : "";
            vdv.setOrgIdPV(str);

            // berechtigung id
            BerechtigungId berechtigungId = vdvTicket.getBerechtigungId();
            str = berechtigungId != null ? String.valueOf(berechtigungId.getOrgId()) : "";
            vdv.setOrgIdKVP(str);
            str = berechtigungId != null ? String.valueOf(berechtigungId.getLfdNr()) : "";
            vdv.setTicketNummer(str);

            // gueltig ab
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date date = vdvTicket.getBerGueltigkeitsbeginn();
            str = date != null ? sdf.format(date) : "";
            vdv.setGueltigAb(str);

            // gueltig bis
            date = vdvTicket.getBerGueltigkeitsende();
            str = date != null ? sdf.format(date) : "";
            vdv.setGueltigBis(str);

            // preis
            vdv.setPreis(String.valueOf(vdvTicket.getPreis()));
            vdv.setEfmPreisStufe(String.valueOf(vdvTicket.getEfmPreisstufe()));

            // flaechenids
            List<Integer> flaechenIds = vdvTicket.getListeFlaechenIds();
            // A null or empty list becomes an empty array, never null; for example, ids 5 and 12
            // become {"5", "12"}.
            if(flaechenIds != null && !flaechenIds.isEmpty()){
                List<String> tmpStrings = new ArrayList<>();
                for(Integer i : flaechenIds){
                    tmpStrings.add(String.valueOf(i));
                }
                vdv.setFlaechenIds(tmpStrings.toArray(new String[]{}));
            } else {
                vdv.setFlaechenIds(new String[] {});
            }

            str = String.valueOf(vdvTicket.getTypDefinition());
            vdv.setTypDefinition(str);

            str = String.valueOf(vdvTicket.getOrgIdFlaechenPv());
            vdv.setFlaechePvOrgId(str);

            // raum nr
            str = "";
            EAV eav = vdvTicket.getEav();
            if(eav != null) {
                str = String.valueOf(eav.getRaumNr());
            }
            vdv.setRaumNummer(str);

            vdvTickets.add(vdv);
        }

        ret.setVdvTickets(vdvTickets.toArray(new AztecTicket.VDV[]{}));
        return ret;
    }

    private AztecTicket mapUicTicket(Ticket ticket) {
        UICTicket uicTicket = ticket.getUicTicket();

        AztecTicket ret = new AztecTicket();
        ret.setType("UIC");
        // EFS and TLAY data are mapped before the BL check, so tickets without a BL segment still
        // carry them.
        ret.setEfs(mapEFS(ticket).toArray(new AztecTicket.EFS[] {}));
        mapTLAY(uicTicket, ret);

        if (uicTicket.getBLSegment() == null) {
            // Without a BL segment, ticket type, class, bahncards, person count, trip and price
            // fields stay unset.
            return ret;
        }

        BLInterpreter rbt = new BLInterpreter(ticket);
        AztecTicket.TicketType ticketType = new AztecTicket.TicketType();
        ticketType.id = String.valueOf(uicTicket.getBLSegment().getTbd0());
        ticketType.name = rbt.getTicketType();
        ret.setTicketType(ticketType);
        String ticketClass = rbt.getTicketClass();
        ret.setTicketClass(ticketClass != null ? ticketClass : "");
        String bahncardType = rbt.getBahncardType();
        // The bahncard map is set only when the interpreter reports a type, and it holds a single
        // entry from that type to its count.
        if (bahncardType != null) {
            int cardCount = rbt.getBahncardCount();
            Map<String, Integer> bahncard = new HashMap<String, Integer>();
            bahncard.put(bahncardType, cardCount);
            ret.setBahnCards(bahncard);
        }

        // Adults plus children wins when nonzero; for example, 1 adult and 2 children give "3".
        // With 0 and 0, the interpreter's person count is used instead, and a result still at or
        // below zero becomes "".
        int personCount = rbt.getAdultsCount() + rbt.getChildrenCount();

        if (personCount == 0) {
            personCount = rbt.getPersonCount();
        }

        ret.setPersonCount(personCount > 0 ? String.valueOf(personCount) : "");

        AztecTicket.Trip trip = new AztecTicket.Trip();
        int departureStationId = rbt.getDepartureStationID();
        int destinationStationId = rbt.getDestinationStationID();
        String depStationNameOut = rbt.getOutwardDepartureStation();
        String destStationNameOut = rbt.getOutwardDestinationStation();
        String depStationNameRet = rbt.getReturnDepartureStation();
        String destStationNameRet = rbt.getReturnDestinationStation();

        trip.from = AztecTicket.Station.from(departureStationId, depStationNameOut);
        trip.to = AztecTicket.Station.from(destinationStationId, destStationNameOut);
        // The return leg reuses the outward station ids crossed over: backFrom takes the
        // destination id and backTo the departure id, each paired with the return station name.
        trip.backFrom = AztecTicket.Station.from(destinationStationId, depStationNameRet);
        trip.backTo = AztecTicket.Station.from(departureStationId, destStationNameRet);
        String via = rbt.getVIA();
        trip.via = (via != null) ? via : "";

        int taskCount = uicTicket.getBLSegment().getTaskCount();
        // A task count of 1 maps to a single journey and 2 to a return journey; any other count
        // leaves the type empty. typeId still keeps counts such as 3, and only 0 gives "".
        switch (taskCount) {
            case 1:
                trip.type = "Hinfahrt";
                break;
            case 2:
                trip.type = "Hin- und Rückfahrt";
                break;
            default:
                trip.type = "";
                break;
        }
        trip.typeId = taskCount != 0 ? String.valueOf(taskCount) : "";

        ret.setTrip(trip);
        String pricemodell = rbt.getPricemodell();
        ret.setPriceCategory(pricemodell != null ? pricemodell : "");
        String productClassFullTicket = rbt.getProductClassFullTicket();
        ret.setProductType(productClassFullTicket != null ? productClassFullTicket : "");
        return ret;
    }

    private List<AztecTicket.EFS> mapEFS(Ticket ticket) {
        // Returns an empty list when the VU segment or its EFS list is absent. Absent validity
        // dates leave GueltigAb and GueltigBis unset instead of "", unlike the VDV mapping.
        List<AztecTicket.EFS> efsTickets = new ArrayList<>();
        VUSegment vuSegment = ticket.getUicTicket().getVUSegment();

        if (vuSegment != null) {
            List<VUSegment.VU_EFS> efsList = vuSegment.getEfsList();
            if (efsList != null) {
                SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                for (VUSegment.VU_EFS uicEfsTicket : efsList) {
                    AztecTicket.EFS efsTicket = new AztecTicket.EFS();
                    efsTicket.Product = String.valueOf(uicEfsTicket.getProductNr());
                    efsTicket.PVOrgID = String.valueOf(uicEfsTicket.getPVOrgID());
                    // FlaechenID is filled from the EFS station id.
                    efsTicket.FlaechenID = String.valueOf(uicEfsTicket.getStationID());
                    efsTicket.KVPOrgID = String.valueOf(uicEfsTicket.getKVPOrgID());
                    efsTicket.Preis = String.valueOf(uicEfsTicket.getPrice());

                    Date validFrom = uicEfsTicket.getValidFrom();
                    if (validFrom != null)
                        efsTicket.GueltigAb = sdfs.format(validFrom);

                    Date validTo = uicEfsTicket.getValidTo();
                    if (validTo != null)
                        efsTicket.GueltigBis = sdfs.format(validTo);
                    efsTickets.add(efsTicket);
                }
            }
        }
        return efsTickets;
    }

    private void mapTLAY(UICTicket uicTicket, AztecTicket aztecTicket) {
        // -- TLAY (UIC Ticket Layout Data)
        TLAYSegment tlaySegment = uicTicket.getTLAYSegment();
        // Standard and fields are always set: both are empty when the ticket has no TLAY segment.
        if (tlaySegment != null) {
            String tlayStandard = tlaySegment.getStandard();
            aztecTicket.setTlayStandard(tlayStandard != null ? tlayStandard: "");
            List<TLAYSegment.Field> fieldList = tlaySegment.getFields();
            List<AztecTicket.TlayField> tlayFieldList = new ArrayList<>();
            // A null field list gives an empty array and skips filtering.
            if (fieldList != null) {
                for (TLAYSegment.Field field : fieldList) {
                    AztecTicket.TlayField tlayField = new AztecTicket.TlayField();
                    tlayField.text = field.getText();
                    tlayField.line = field.getLine();
                    tlayField.column = field.getColumn();
                    tlayField.width = field.getWidth();
                    tlayField.height = field.getHeight();
                    tlayField.formatting = field.getFormatting();
                    tlayFieldList.add(tlayField);
                }

                // Filtering edits the mapped copies in place before they are turned into the array
                // below.
                filterTlayData(tlayFieldList);
            }
            aztecTicket.setTlayFields(tlayFieldList.toArray(new AztecTicket.TlayField[] {}));
        } else {
            aztecTicket.setTlayStandard("");
            aztecTicket.setTlayFields(new AztecTicket.TlayField[] {});
        }
    }

    private void filterTlayData(List<AztecTicket.TlayField> tlayFields) {
        for (AztecTicket.TlayField field : tlayFields) {
            if (field.line == 0 && field.column >= 52 && field.column <= 70) {
                if (!TextUtils.isEmpty(field.text)) {
                    String[] parts = field.text.split("\n");
                    parts[0] = "";
                    field.text = TextUtils.join("\n", parts);
                }
            }
        }
    }
}
