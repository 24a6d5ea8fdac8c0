/*
 * Empty ConfigDslBase subclass with a public no-argument constructor and no members.
 */
package com.talberel.ui.tree.dsl

import com.talberel.ui.tree.ConfigDslBase

class ConfigDslCreate1 : ConfigDslBase()
