/*
 * Empty LoaderDslBase subclass with a public no-argument constructor and no members.
 */
package com.talberel.ui.tree.dsl

import com.talberel.ui.tree.LoaderDslBase

class LoaderDslCreate1 : LoaderDslBase()
