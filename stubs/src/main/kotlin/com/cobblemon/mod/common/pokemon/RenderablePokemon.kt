// Stand-in for Cobblemon's RenderablePokemon: the species and aspects a model is drawn from (a plain holder).
package com.cobblemon.mod.common.pokemon

class RenderablePokemon(val species: Species, val aspects: Set<String>)
