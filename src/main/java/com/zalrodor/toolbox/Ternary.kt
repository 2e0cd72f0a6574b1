package com.zalrodor.toolbox

fun <T> ternary(condition: Boolean, firstStatement: T, secondStatement: T): T =
    if (condition) firstStatement else secondStatement
