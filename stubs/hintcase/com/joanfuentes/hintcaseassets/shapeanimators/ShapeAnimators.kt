// Stand-in for HintCaseAssets' shape animators (com.joanfuentes.hintcaseassets), which are not
// served here: the reveals open the hole from nothing, the unreveals close it.
package com.joanfuentes.hintcaseassets.shapeanimators

import com.joanfuentes.hintcase.ShapeAnimator

class RevealCircleShapeAnimator : ShapeAnimator(0f, 1f)

class UnrevealCircleShapeAnimator : ShapeAnimator(1f, 0f)

class RevealRectangularShapeAnimator : ShapeAnimator(0f, 1f)

class UnrevealRectangularShapeAnimator : ShapeAnimator(1f, 0f)
