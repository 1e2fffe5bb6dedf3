/*
 * Evaluates expressions through JepBL against a parameter map holding a JSON object, a JSON list
 * and a null value. Each test gets a fresh dependency container built around one empty survey. One
 * test checks the results of the JSON and list functions. Another shows that failing expressions
 * give null while a null value comes back as a marker object. A third checks that the platform
 * provider supplies the empty function set.
 */
package de.dalvorio.mQuest.base.businesslogic.impl;

import static org.junit.Assert.*;

import de.dalvorio.mQuest.base.businesslogic.core.Core;
import de.dalvorio.mQuest.base.businesslogic.di.DependencyInjection;
import de.dalvorio.mQuest.base.businesslogic.expressionsolver.jep.function.ace.NullValueFunction;
import de.dalvorio.mQuest.base.businesslogic.model.Survey;
import de.dalvorio.mQuest.base.config.AbstractQuestioningBaseFactory;
import de.dalvorio.mQuestSurvey.modules.functions.EmptyFunctions;
import de.dalvorio.mQuestSurvey.modules.functions.PlatformFunctionsProvider;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JepBLTest {

	private final Survey survey = new Survey(null);
	private final Map<String, Object> params = new HashMap<>();
	private DependencyInjection di;

	@Before
	public void setUp() {
		// The supplier always returns the same survey instance that solve also passes in.
		di = Core.build(() -> survey, AbstractQuestioningBaseFactory.getInstance());
		params.put("obj", "{\"a\":{\"b\":\"x\",\"n\":2},\"c\":{\"n\":1}}");
		params.put("items", "[{\"name\":\"p\",\"price\":3},{\"name\":\"q\",\"price\":1.5,\"tags\":[7,8]}]");
		params.put("nothing", null);
	}

	private Object solve(String expression) {
		return new JepBL(di).solveExpression(expression, params, survey, null);
	}

	@Test
	public void functions() {
		assertEquals("x", solve("_jsonGet(obj, \"a.b\")"));
		// Numbers come back as doubles, so the default 7 arrives as 7.0.
		assertEquals(7.0, solve("_jsonGetOrDefault(obj, \"a.z\", 7)"));
		Map<String, Object> mapped = new HashMap<>();
		mapped.put("a", "big");
		mapped.put("c", "small");
		// The second argument is an expression string evaluated per entry, with it bound to the
		// entry: a.n is 2, giving big, and c.n is 1, giving small.
		assertEquals(mapped, solve("_jsonMapValues(obj, \"if(_jsonGetOrDefault(it.value, 'n', 0) > 1, 'big', 'small')\")"));
		// Both functions pick by the expression's value over the parsed list: prices 3 and 1.5
		// give a minimum of 1.5 and a maximum of 3.0.
		assertEquals(1.5, solve("_findMinBy(_fromJsonList(items), \"it.price\")"));
		assertEquals(3.0, solve("_findMaxBy(_fromJsonList(items), \"it.price\")"));
		assertEquals("p, q", solve("_joinToString(_jsonListGetEach(_fromJsonList(items), \"name\"), \", \")"));
		assertEquals("7.0, 8.0", solve("_joinToString(_jsonListFlatten(_jsonListGetEach(_fromJsonList(items), \"tags\")), \", \")"));
		// The raw JSON string is passed here without _fromJsonList and still maps: 3 * 10 and 1.5
		// * 10.
		assertEquals("[30.0, 15.0]", solve("_jsonListMapValues(items, \"_jsonGet(it, 'price') * 10\")").toString());
		// Index -1 selects the last item, q.
		assertEquals("q", solve("_jsonGet(_objectAtIndex(_fromJsonList(items), -1), \"name\")"));
		// Truth values come back as 1 and 0; no item has a none field, so the collected list is
		// empty.
		assertEquals(1, solve("_listIsEmpty(_jsonListGetEach(_fromJsonList(items), \"none\"))"));
		assertEquals(1, solve("_listMatches(_fromJsonList(\"[1, 2, 2]\"), 2, 1)"));
		assertEquals(0, solve("_listMatches([1, 2], 1)"));
	}

	@Test
	public void errorsGiveNullAndNullIsMarked() {
		// a function that pushes nothing, at the top and nested; a parse error; a token error
		assertNull(solve("_objectAtIndex(_fromJsonList(items), 5)"));
		assertNull(solve("_joinToString(_objectAtIndex([1], 5), \",\")"));
		assertNull(solve("_jsonGet(obj, "));
		assertNull(solve("_jsonGet('x', \"a\")"));
		// A null parameter does not yield null but the shared NULL_INSTANCE marker, and so does a
		// list string that fails to parse.
		assertSame(NullValueFunction.NULL_INSTANCE, solve("nothing"));
		assertSame(NullValueFunction.NULL_INSTANCE, solve("_fromJsonList(\"{\")"));
	}

	@Test
	public void platformFunctionsWithoutAuditFlavour() {
		// In this build the provider yields EmptyFunctions.
		assertTrue(PlatformFunctionsProvider.Companion.getProvider().getFunctions() instanceof EmptyFunctions);
	}
}
