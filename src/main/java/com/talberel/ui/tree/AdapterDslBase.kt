package com.talberel.ui.tree

/**
 * DSL 基类，供 dsl 包中的子类继承。
 */
open class AdapterDslBase
