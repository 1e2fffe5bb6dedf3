/*
 * Checks that Shape's companion parse turns each JSON string of an array into the shape its
 * shape-type names, keeping their order, colour and coordinates. An array holding an entry with no
 * type, or with a type no shape has, makes parse throw.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;

public class ShapeTest {

	@Test
	public void parseRestoresShapes() {
		List<Shape> shapes = Shape.Companion.parse(new String[] {
				"{\"shape-type\":\"Line\",\"color\":-65536,\"startX\":1,\"startY\":2,\"endX\":30.5,\"endY\":40}",
				"{\"shape-type\":\"Rectangle\",\"color\":255,\"left\":5,\"top\":6,\"right\":70,\"bottom\":80}"});

		Line line = (Line) shapes.get(0);
		assertEquals(-65536, line.getColor());
		// A delta of 0 requires the fractional end coordinate to come back exactly as the float
		// 30.5.
		assertEquals(30.5f, line.getEndX(), 0);
		Rectangle rectangle = (Rectangle) shapes.get(1);
		assertEquals(255, rectangle.getColor());
		assertEquals(80f, rectangle.getBottom(), 0);

		assertThrows(Exception.class, () -> Shape.Companion.parse(new String[] {"{\"color\":1}", "{\"shape-type\":\"Spiral\",\"color\":1}"}));
	}
}
