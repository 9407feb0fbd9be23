package com.melmelor.militarymuscle.core

import kotlinx.serialization.json.Json

/** Decodes + validates a Plan JSON document into a [Program]. */
object ProgramLoader {

    class ValidationError(message: String) : Exception(message)

    private val json: Json = Json {
        /**
         * Extra keys in the JSON are dropped rather than failing the decode.
         */
        ignoreUnknownKeys = true
    }

    /**
     * Decodes [text] (the Plan JSON) into a validated [Program].
     *
     * @throws kotlinx.serialization.SerializationException on malformed JSON
     * @throws ValidationError on schema-level problems (wrong day count, unknown
     *   exercise ids, missing targets, or sections out of order)
     */
    fun load(text: String): Program {
        val program = json.decodeFromString<Program>(text)
        validate(program)
        return program
    }

    /** Convenience: load the bundled Discipline-28 from the classpath resource [name]. */
    fun loadBundled(name: String = "/discipline-28.json"): Program {
        val stream = ProgramLoader::class.java.getResourceAsStream(name)
            ?: throw ValidationError("programme resource $name not found")
        return load(stream.bufferedReader().use { it.readText() })
    }

    fun validate(program: Program) {
        val days = program.allDays
        if (days.size != 28) {
            throw ValidationError("expected 28 days, found ${days.size}")
        }
        for ((i, day) in days.withIndex()) {
            // Positions and indices must match exactly, so the days run 1 to 28 with no gaps and
            // day(index) finds exactly one day.
            if (day.index != i + 1) {
                throw ValidationError("day indices must run 1\u202628 in order; found ${day.index} at position ${i + 1}")
            }
            val sectionKinds = day.sections.map { it.kind }
            // Keeps only the kinds present, in SectionKind's declared order. A duplicate kind also
            // fails the check, since this list holds each kind once.
            val sorted = SectionKind.entries.filter { it in sectionKinds }
            if (sectionKinds != sorted) {
                throw ValidationError("day ${day.index}: sections out of order")
            }
            for (section in day.sections) {
                for (item in section.items) {
                    if (program.exercises[item.exercise] == null) {
                        throw ValidationError("day ${day.index}: unknown exercise '${item.exercise}'")
                    }
                    // Every tier needs a target, so a validated item never falls back to zero in
                    // estimatedMinutes.
                    for (tier in Tier.entries) {
                        if (item.targets[tier] == null) {
                            throw ValidationError("day ${day.index}: '${item.exercise}' missing ${tier.displayName} target")
                        }
                    }
                }
            }
        }
    }
}
