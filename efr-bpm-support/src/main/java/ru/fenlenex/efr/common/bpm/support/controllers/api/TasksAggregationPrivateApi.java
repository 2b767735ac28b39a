/*
 * Declares three GET endpoints under /private/bpm/task that each return a JSON list of Task
 * objects: one filtered by assignment type and office type, one by branch and one by office; an
 * implementing class supplies the lookups.
 */
package ru.fenlenex.efr.common.bpm.support.controllers.api;

import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import ru.fenlenex.efr.bpm.model.aggregation.Task;

public interface TasksAggregationPrivateApi {

	@RequestMapping(value = "/private/bpm/task/available", produces = "application/json", method = RequestMethod.GET)
	ResponseEntity<List<Task>> availableTasks(@NotNull @Valid @RequestParam("assignedType") String assignedType,
	                                          @NotNull @Valid @RequestParam("officeType") String officeType) throws Exception;

	/**
	 * The branch and office values are taken from the path segment as plain strings and carry no
	 * validation annotations.
	 */
	@RequestMapping(value = "/private/bpm/task/branch/{branch}", produces = "application/json", method = RequestMethod.GET)
	ResponseEntity<List<Task>> branchTasks(@PathVariable("branch") String branch) throws Exception;

	@RequestMapping(value = "/private/bpm/task/office/{office}", produces = "application/json", method = RequestMethod.GET)
	ResponseEntity<List<Task>> officeTasks(@PathVariable("office") String office) throws Exception;
}
