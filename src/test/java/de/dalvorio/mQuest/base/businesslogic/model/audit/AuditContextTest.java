/*
 * Checks that ElementResult.from and FindingOutput.from turn a Gson-parsed map into flat fields.
 * Texts are picked by the two given languages, lists are joined with commas, absent values get
 * defaults, and nested findings and measures are converted the same way.
 */
package de.dalvorio.mQuest.base.businesslogic.model.audit;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext.ElementResult;
import de.dalvorio.mQuest.base.businesslogic.model.audit.AuditContext.FindingOutput;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AuditContextTest {

	@SuppressWarnings("unchecked")
	@Test
	public void fromJsonMaps() {
		Map<String, Object> map = new Gson().fromJson("{'blockId':'b1','assessment':2,'assessmentText':{'de':'gut','en':'good'},"
				+ "'elementTitle':{'fr':'titre'},'labels':['a','b'],'findings':[{'assessment':1,'createTicket':true,"
				+ "'descriptions':['d1','d2'],'assessmentText':{'en':'minor'},'measure':{'executionDate':43200000}}]}", Map.class);
		// The first language wins where it is present, as assessmentText has de; the second is
		// used otherwise, as elementTitle has only fr.
		ElementResult e = ElementResult.from(map, "de", "fr");
		assertEquals("b1", e.blockId);
		assertEquals("", e.elementId);
		assertEquals(2.0, e.assessment, 0);
		// Absent numbers come out as -1 and absent strings as empty, while chapterTitle and
		// effectiveSince stay null.
		assertEquals(-1.0, e.weight, 0);
		assertEquals("gut", e.assessmentText);
		assertEquals("titre", e.elementTitle);
		assertEquals("", e.assessmentDescription);
		assertEquals("a, b", e.labels);
		assertEquals("", e.notes);
		assertNull(e.chapterTitle);
		FindingOutput f = e.findings.get(0);
		assertEquals("minor", f.assessmentText);
		assertTrue(f.createTicket);
		assertEquals("d1, d2", f.descriptions);
		assertEquals("", f.scope);
		// 43200000 ms is twelve hours after the epoch, so the formatted day is the epoch's own day
		// in any time zone within twelve hours of UTC.
		assertEquals("01.01.70", f.measure.executionDate);
		assertNull(f.measure.effectiveSince);
		assertEquals(-1.0, FindingOutput.from(new HashMap<>(), "en", "de").assessment, 0);
	}
}
