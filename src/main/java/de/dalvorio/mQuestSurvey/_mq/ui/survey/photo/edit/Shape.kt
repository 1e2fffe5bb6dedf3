/*
 * Sealed base for shapes that carry a color and implement Motion, Drawable and JsonSerialization;
 * Jackson picks the concrete subclass from the "shape-type" property, and parse decodes each JSON
 * string in array order.
 */
package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    property = "shape-type",
)
sealed class Shape(val color: Int) : Motion, Drawable, JsonSerialization {

    companion object {

        fun parse(jsonShapes: Array<String>): List<Shape> {
            return jsonShapes.map { jacksonObjectMapper().readValue<Shape>(it) }
        }
    }
}
