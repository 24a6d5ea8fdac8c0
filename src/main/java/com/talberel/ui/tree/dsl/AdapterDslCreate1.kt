/*
 * Empty AdapterDslBase subclass whose protected constructor blocks direct construction from
 * outside.
 */
package com.talberel.ui.tree.dsl

import com.talberel.ui.tree.AdapterDslBase

class AdapterDslCreate1 protected constructor() : AdapterDslBase()
