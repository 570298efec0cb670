/*
 * Derives a LiveData holding the group with the given id, or null when none matches, and updates
 * it whenever the group list changes.
 */
package com.obnomex.app.usecases

import androidx.lifecycle.map
import com.obnomex.app.repository.IssuesRepository

data class GroupUseCases(val getByIdUseCase: GetGroupById) {

    class GetGroupById(private val issuesRepository: IssuesRepository) {

        fun getGroupById(groupId: Int) = issuesRepository.groups.map { groups ->
            groups.firstOrNull { it.getId() == groupId }
        }
    }
}
