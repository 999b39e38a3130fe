CREATE TABLE `%help_table%` (
  `subcommand` VARCHAR(64) NOT NULL PRIMARY KEY,
  `help_text` TEXT NOT NULL
)
