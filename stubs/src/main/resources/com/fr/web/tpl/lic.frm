<WorkBook xmlVersion="1">
  <Report name="Registration">
    <C c="0" r="0">This server is not registered.</C>
    <C c="0" r="1">Register it to use this page.</C>
  </Report>
</WorkBook>
