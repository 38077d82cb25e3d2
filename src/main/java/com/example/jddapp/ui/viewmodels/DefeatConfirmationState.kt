/*
 * Identifies an entity by id and name; isTeam marks whether it is a team.
 */
package com.example.jddapp.ui.viewmodels

data class DefeatConfirmationState(val entityId: String, val entityName: String, val isTeam: Boolean)
