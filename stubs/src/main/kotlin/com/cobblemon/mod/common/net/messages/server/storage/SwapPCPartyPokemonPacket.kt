// Stand-in for Cobblemon's SwapPCPartyPokemonPacket: swap a party Pokémon with a PC Pokémon.
package com.cobblemon.mod.common.net.messages.server.storage

import com.cobblemon.mod.common.api.storage.party.PartyPosition
import com.cobblemon.mod.common.api.storage.pc.PCPosition
import java.util.UUID

class SwapPCPartyPokemonPacket(val partyPokemonID: UUID, val partyPosition: PartyPosition, val pcPokemonID: UUID, val pcPosition: PCPosition)
