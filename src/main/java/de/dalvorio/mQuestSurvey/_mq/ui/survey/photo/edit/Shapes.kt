package de.dalvorio.mQuestSurvey._mq.ui.survey.photo.edit

/** A straight line from (startX, startY) to (endX, endY), in image pixels. */
class Line(color: Int, val startX: Float, val startY: Float, val endX: Float, val endY: Float) : Shape(color)

/** An axis-parallel rectangle, in image pixels. */
class Rectangle(color: Int, val left: Float, val top: Float, val right: Float, val bottom: Float) : Shape(color)

/** A circle around (centerX, centerY), in image pixels. */
class Circle(color: Int, val centerX: Float, val centerY: Float, val radius: Float) : Shape(color)
