// Stand-in for the player SDK's searchable metadata type, which is the maker's code and can't be
// had here. Its one caller only carries it in an action, so it is a type only.
package com.vimeo.player.ott.models.video.metadata

interface SearchableMetadata
