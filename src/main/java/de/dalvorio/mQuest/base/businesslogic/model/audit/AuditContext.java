/*
 * Holds the data of one audit as public fields, with nested classes that are built from loosely
 * typed maps, such as parsed JSON, through static from methods. Each value is read with get, which
 * falls back to a default when a key is missing or holds the wrong type. Texts stored as maps from
 * a language code to a string are resolved by localizeText. Epoch-millisecond timestamps become
 * short dates through formatTimestamp. ElementResult.from builds its FindingOutput list, and both
 * FindingOutput.from and Ticket.from build a TicketMeasure, so each nested map is turned into
 * objects in one pass.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import de.dalvorio.core.mese.util.StringUtil;
import de.dalvorio.mQuest.base.businesslogic.model.audit.custom.Contract;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AuditContext {

    public List<Contract> basedata;
    public Criterion criterion;
    public Topic topic;
    public List<FindingOutput> findings;
    public List<Deviation> deviations;
    public List<ScopedScore> scoped_scores;
    public List<Ticket> tickets;
    public List<ElementResult> elementResults;

    public static class ElementResult {
        public String blockId;
        public String elementId;
        public double assessment;
        public String assessmentText;
        public String assessmentDescription;
        public String assessmentColor;
        public String assessmentIcon;
        public String notes;
        public double weight;
        public String labels;
        public String elementTitle;
        public String chapterTitle;
        public List<FindingOutput> findings;

        /**
         * Assessment and weight default to -1.0 when absent. Because get checks against
         * Double.class, a whole number that arrives as an Integer (for example 3) also fails the
         * check and yields -1.0 rather than 3.0. Assessment color, icon and chapter title default
         * to null here, whereas FindingOutput uses empty strings for its color and chapter title.
         */
        public static ElementResult from(Map<String, Object> map, String userLang, String mandantLang) {
            ElementResult e = new ElementResult();
            e.blockId = get(map, String.class, "blockId", "");
            e.elementId = get(map, String.class, "elementId", "");
            e.assessment = get(map, Double.class, "assessment", -1.0);
            e.assessmentText = localizeText(get(map, Map.class, "assessmentText", Collections.emptyMap()), userLang, mandantLang);
            e.assessmentDescription = localizeText(get(map, Map.class, "assessmentDescription", Collections.emptyMap()), userLang, mandantLang);
            e.assessmentColor = get(map, String.class, "assessmentColor", null);
            e.assessmentIcon = get(map, String.class, "assessmentIcon", null);
            e.notes = StringUtil.join(get(map, List.class, "notes", Collections.emptyList()), ", ");
            e.weight = get(map, Double.class, "weight", -1.0);
            e.labels = StringUtil.join(get(map, List.class, "labels", Collections.emptyList()), ", ");
            e.elementTitle = localizeText(get(map, Map.class, "elementTitle", Collections.emptyMap()), userLang, mandantLang);
            e.chapterTitle = get(map, String.class, "chapterTitle", null);
            // The raw List is not checked element by element, so each element must itself be a
            // map, or the loop below throws a ClassCastException when it reaches it. A missing or
            // non-list value gives an empty findings list.
            List<Map<String,Object>> findingsDicts = get(map, List.class, "findings", Collections.emptyList());
            e.findings = new ArrayList<>();
            for (Map<String, Object> f : findingsDicts) {
                e.findings.add(FindingOutput.from(f, userLang, mandantLang));
            }
            return e;

        }
    }

    public static class Ticket {
        public String label;
        public String ticketId;
        public String status;
        public String localizedStatus;
        public String affectedBaseDataNames;
        public String reasons;
        public TicketMeasure measure;

        /**
         * A single language serves only to format the measure's dates. A missing or non-map
         * "measure" entry still yields a TicketMeasure object, with every field null.
         */
        public static Ticket from(Map<String, Object> map, String lang) {
            Ticket t = new Ticket();
            t.label = get(map, String.class, "label", "");
            t.ticketId = get(map, String.class, "ticketId", "");
            t.status = get(map, String.class, "status", "");
            t.localizedStatus = get(map, String.class, "localizedStatus", "");
            t.affectedBaseDataNames = get(map, String.class, "affectedBaseDataNames", "");
            t.reasons = get(map, String.class, "reasons", "");
            t.measure = TicketMeasure.from(get(map, Map.class, "measure", Collections.emptyMap()), lang);
            return t;
        }
    }

    public static class TicketMeasure {
        public String description;
        public String comment;
        public String issueDescription;
        public String immediateActionDescription;
        public String causeAnalysis;
        public String proofOfEffectiveness;
        public String effectiveSince;
        public String executionDueDate;
        public String executionDescription;
        public String executionDate;

        /**
         * Every field defaults to null. The three date fields accept any Number (Integer, Long or
         * Double) because get checks against Number.class, and formatTimestamp leaves them null
         * when the value is absent.
         */
        public static TicketMeasure from(Map<String, Object> map, String lang) {
            TicketMeasure t = new TicketMeasure();
            t.description = get(map, String.class, "description", null);
            t.comment = get(map, String.class, "comment", null);
            t.issueDescription = get(map, String.class, "issueDescription", null);
            t.immediateActionDescription = get(map, String.class, "immediateActionDescription", null);
            t.causeAnalysis = get(map, String.class, "causeAnalysis", null);
            t.proofOfEffectiveness = get(map, String.class, "proofOfEffectiveness", null);
            t.effectiveSince = formatTimestamp(get(map, Number.class, "effectiveSince", null), lang);
            t.executionDueDate = formatTimestamp(get(map, Number.class, "executionDueDate", null), lang);
            t.executionDescription = get(map, String.class, "executionDescription", null);
            t.executionDate = formatTimestamp(get(map, Number.class, "executionDate", null), lang);
            return t;
        }

    }

    public static class FindingOutput {
        public double assessment;
        public String assessmentText;
        public String assessmentDescription;
        public String assessmentColor;
        public String notes;
        public Boolean createTicket;
        public String scope;
        public String descriptions;
        public String affectedBaseData;
        public String affectedBaseDataNames;
        public TicketMeasure measure;
        public String chapterTitle;
        public String elementTitle;
        /**
         * Unlike ElementResult, most strings here default to "" and createTicket defaults to
         * false. The measure's dates are formatted in userLang only, with no fallback to
         * mandantLang.
         */
        public static FindingOutput from(Map<String, Object> map, String userLang, String mandantLang) {
            FindingOutput f = new FindingOutput();
            f.assessment = get(map, Double.class, "assessment", -1.0);
            f.assessmentColor = get(map, String.class, "assessmentColor", "");
            f.notes = get(map, String.class, "notes", "");
            f.createTicket = get(map, Boolean.class, "createTicket", false);
            f.scope = get(map, String.class, "scope", "");

            f.assessmentText = localizeText(
                    get(map, Map.class, "assessmentText", Collections.emptyMap()),
                    userLang, mandantLang
            );
            f.assessmentDescription = localizeText(
                    get(map, Map.class, "assessmentDescription", Collections.emptyMap()),
                    userLang, mandantLang
            );

            f.descriptions = StringUtil.join(
                    get(map, List.class, "descriptions", Collections.emptyList()), ", "
            );
            f.affectedBaseData = StringUtil.join(
                    get(map, List.class, "affectedBaseData", Collections.emptyList()), ", "
            );
            f.affectedBaseDataNames = StringUtil.join(
                    get(map, List.class, "affectedBaseDataNames", Collections.emptyList()), ", "
            );

            f.measure = TicketMeasure.from(
                    get(map, Map.class, "measure", Collections.emptyMap()), userLang
            );

            f.chapterTitle = get(map, String.class, "chapterTitle", "");
            f.elementTitle = localizeText(
                    get(map, Map.class, "elementTitle", Collections.emptyMap()),
                    userLang, mandantLang
            );
            return f;

        }

    }

    /**
     * Has no from method and does no conversion, so its fields stay null unless set directly.
     */
    public static class Deviation {
        public Integer deviationId;
        public Integer index;
        public String description;
        public String actionDescription;
        public String criterionId;
        public String criterionName;
        public String topicName;
        public String responsible;
        public String implementationDueDate;
        public String affectedBaseData;
    }

    /**
     * help and hint each hold a list of condition and text pairs, and both stay null unless
     * assigned.
     */
    public static class Criterion {
        public static class Adaption {
            public String condition;
            public String text;

        }

        public List<Adaption> help;
        public List<Adaption> hint;
    }

    public static class Topic {
        public List<Contract> basedata;
    }


    /**
     * Returns def when the key is missing, when it maps to null, or when the value is not an
     * instance of type. For List.class or Map.class only the outer type is checked, so the
     * elements or entries can still be of any type, and a caller that casts them later may fail
     * there.
     */
    public static <T> T get(Map m, Class<T> type, String key, T def) {
        Object o = m.get(key);
        if (o == null) {
            return def;
        }
        if (! type.isInstance(o)) {
            return def;
        }
        return (T)o;

    }

    /**
     * A null timestamp passes through as null, so absent dates stay absent.
     */
    private static String formatTimestamp(Number timestamp, String lang) {
        if (timestamp == null) {
            return null;
        }
        // timestamp is given in epoch milliseconds
        Calendar calendar = Calendar.getInstance();
        // longValue drops any fractional part of a floating-point timestamp.
        calendar.setTimeInMillis(timestamp.longValue());
        // Calendar.getInstance uses the JVM's default time zone, so a timestamp of 0, which is
        // midnight UTC, shows the previous day in zones behind UTC. The language code alone picks
        // the short date pattern.
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, new Locale(lang));
        return df.format(calendar.getTime());

    }
    /**
     * Tries userLang, then mandantLang, then "en", then any value, and otherwise returns "". For
     * example, with {"de":"Ja","fr":"Oui"}, user language "it" and mandant language "fr", it
     * returns "Oui". A key that is present but maps to null returns null rather than falling
     * through.
     */
    private static String localizeText(Map<String, String> map, String userLang, String mandantLang) {
        if (map.containsKey(userLang)) {
            return map.get(userLang);
        } else if (map.containsKey(mandantLang)) {
            return map.get(mandantLang);
        } else if (map.containsKey("en")) {
            return map.get("en");
        } else if (!map.isEmpty()) {
            // Any first available
            return new ArrayList<>(map.values()).get(0);
        }
        // Reached for an empty map, including the empty map that callers pass when the key is
        // missing from the source data.
        return "";
    }
}
